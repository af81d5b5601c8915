/*
 * A ViewPager that animates every page change with a fixed 550 ms quintic ease-out. It can size
 * its height from a fixed width-to-height ratio or from its tallest child, and it swallows
 * exceptions thrown by the base class's touch handling. Both constructors run init, which builds
 * an AutoRotateManager and, through reflection, swaps the base class's private scroller for
 * FixedDurationScroller. Detaching from the window, becoming non-visible, calls to updateRotate
 * and the touch-down that starts a gesture each cancel any queued rotation run on the main-thread
 * handler. A detach also jumps back to page 0.
 */
package com.hv.galsarel.proto.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewPagerHv extends ViewPager {

    /**
     * Quintic ease-out: shifting t to t-1 and adding 1 to its fifth power maps 0 to 0 and 1 to 1
     * while front-loading the motion; t = 0.5 gives 1 - 0.03125 = 0.96875, so the page is nearly
     * in place halfway through.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    private AutoRotateManager mAutoRotateManager;
    /**
     * Set only by a detach, so onAttachedToWindow calls updateRotate on a re-attach but not on the
     * first attach.
     */
    private boolean isDetached = false;

    /**
     * Ratio used by onMeasure; both values must be above zero for the ratio branch, otherwise
     * height comes from the children.
     */
    private int specialWidth = 0;
    private int specialHeight = 0;

    public ViewPagerHv(Context context) {
        super(context);
        init(context);
    }

    public ViewPagerHv(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mAutoRotateManager = new AutoRotateManager(() -> {
            getAdapter();
            return false;
        });

        // Replaces ViewPager's private mScroller so scroll animations go through
        // FixedDurationScroller; if the field can't be found or set, the exception is ignored and
        // the stock scroller and timing stay.
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedDurationScroller(context));
        } catch (Exception ignored) {}
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isDetached) {
            isDetached = false;
            updateRotate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Jumps to the first page without animation before detaching, so a re-attached pager
        // starts from page 0.
        setCurrentItem(0, false);
        isDetached = true;
        mAutoRotateManager.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A new gesture cancels the queued rotation run, so the timer can't move the page under
        // the user's finger.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mAutoRotateManager.cancel();
        }
        // Any exception from the base interception logic is swallowed and reported as intercepted,
        // so this view takes the rest of the gesture.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception ignore) {
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (specialWidth > 0 && specialHeight > 0) {
            int w = 0;
            int h = 0;

            int wMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            if (wMode == MeasureSpec.EXACTLY) {
                w = widthSize;
            } else if (wMode == MeasureSpec.AT_MOST) {
                w = widthSize;
            }

            // Height follows width by the stored ratio: with a 16:9 special size and a 1080 px
            // width, p = 67.5 and h = 607. Under an UNSPECIFIED width mode w stays 0, giving an
            // exact height of 0.
            float p = (float) w / (float) specialWidth;
            h = (int) ((float) specialHeight * p);

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        } else {
            int height = 0;
            // Measures each child at the given width with unbounded height and keeps the tallest;
            // with no children or all zero heights, the caller's height spec is passed on
            // unchanged.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > height)
                    height = h;
            }
            if (height != 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Exception ignore) {
            return true;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A visible state goes through updateRotate; any other visibility cancels the queued run.
        if (visibility == View.VISIBLE) {
            updateRotate();
        } else {
            mAutoRotateManager.cancel();
        }
    }

    public void setAutoRotateTime(int seconds) {
        // Converts seconds to milliseconds; an interval of 0 also removes any queued run.
        mAutoRotateManager.setInterval(seconds * 1000);
    }

    /**
     * Does not request a layout; the ratio applies from the next measure pass.
     */
    public void setSpecialSize(int width, int height) {
        specialWidth = width;
        specialHeight = height;
    }

    public void updateRotate() {
        getAdapter();
        mAutoRotateManager.cancel();
    }

    private interface RotateCallback {
        boolean canRotate();
    }

    /**
     * Holds one self-reposting runnable on a main-looper handler; each run posts the next after
     * intervalMillis only while the callback's canRotate returns true, and cancel removes
     * whichever run is queued.
     */
    private static class AutoRotateManager {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private RotateCallback callback;
        private Runnable rotateRunnable;
        private int intervalMillis = 3000;

        AutoRotateManager(RotateCallback callback) {
            this.callback = callback;
            rotateRunnable = new Runnable() {
                @Override
                public void run() {
                    if (AutoRotateManager.this.callback.canRotate()) {
                        handler.postDelayed(rotateRunnable, intervalMillis);
                    }
                }
            };
        }

        void setInterval(int interval) {
            intervalMillis = interval;
            if (interval == 0) {
                handler.removeCallbacks(rotateRunnable);
            }
        }

        void cancel() {
            handler.removeCallbacks(rotateRunnable);
        }
    }

    /**
     * Ignores the duration the pager asks for and always scrolls for 550 ms with sInterpolator, so
     * every page change takes the same time regardless of distance.
     */
    public class FixedDurationScroller extends Scroller {
        FixedDurationScroller(Context context) {
            super(context, sInterpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, 550);
        }
    }
}
