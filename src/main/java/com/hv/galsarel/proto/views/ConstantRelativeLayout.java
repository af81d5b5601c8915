/*
 * Relative layout with the same fixed-height rule as ConstantFrameLayout, plus callbacks for
 * vertical swipes. Each setter installs a touch listener whose GestureDetector reports flings to
 * FlingListener, which classifies them by direction and calls the matching onSwipe hook. Both
 * setters use the view's single touch listener slot, so only the setter called last is in effect.
 */
package com.hv.galsarel.proto.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.hv.galsarel.R;

public class ConstantRelativeLayout extends RelativeLayout {

    private int fixedHeight = 0;

    private Runnable swipeTopAction = null;
    private Runnable swipeBottomAction = null;

    public ConstantRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ConstantRelativeLayout);
            fixedHeight = typedArray.getDimensionPixelSize(R.styleable.ConstantRelativeLayout_fixedHeight, 0);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedHeight > 0) {
            // A positive fixedHeight becomes an exact pixel height whatever the parent allows;
            // zero keeps normal measuring.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setOnSwipeBottom(Runnable r) {
        swipeBottomAction = r;
        if (swipeBottomAction != null) {
            // Installing this listener replaces one set by setOnSwipeTop; swipeTopAction keeps its
            // value but is no longer called.
            setOnTouchListener(new SwipeTouchListener(getContext()) {
                @Override
                public void onSwipeDown() {
                    if (swipeBottomAction != null) {
                        swipeBottomAction.run();
                    }
                }
            });
        } else {
            // Passing null clears the touch listener even if setOnSwipeTop installed it.
            setOnTouchListener(null);
        }
    }

    public void setOnSwipeTop(Runnable r) {
        swipeTopAction = r;
        if (swipeTopAction != null) {
            // Replaces any listener installed by setOnSwipeBottom; only the swipe-up hook is
            // overridden here.
            setOnTouchListener(new SwipeTouchListener(getContext()) {
                @Override
                public void onSwipeUp() {
                    if (swipeTopAction != null) {
                        swipeTopAction.run();
                    }
                }
            });
        } else {
            setOnTouchListener(null);
        }
    }

    /**
     * The four onSwipe methods do nothing by default; the anonymous subclasses override only the
     * direction they handle.
     */
    private static class SwipeTouchListener implements OnTouchListener {

        private final GestureDetector gestureDetector;

        public SwipeTouchListener(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new FlingListener());
        }

        public void onSwipeLeft() {
        }

        public void onSwipeRight() {
        }

        public void onSwipeUp() {
        }

        public void onSwipeDown() {
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector's result is returned, so the event counts as handled only when a
            // gesture callback reports it.
            return gestureDetector.onTouchEvent(event);
        }

        private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Distance in pixels and velocity in pixels per second, as MotionEvent and
             * GestureDetector report them.
             */
            private static final float SWIPE_THRESHOLD = 100.0F;
            private static final float SWIPE_VELOCITY_THRESHOLD = 100.0F;

            @Override
            public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
                boolean result = false;
                try {
                    float diffY = moveEvent.getY() - downEvent.getY();
                    float diffX = moveEvent.getX() - downEvent.getX();
                    // The larger displacement decides the axis, so a diagonal fling counts as
                    // horizontal or vertical, never both.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        // Example: moving 150 px right and 40 px down at 300 px/s is a right
                        // swipe, while a move of only 80 px is ignored at any speed.
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                            result = true;
                        }
                    } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // Y grows downward on screen, so a positive diffY is a swipe down.
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                        result = true;
                    }
                } catch (Exception exception) {
                    // Any exception is logged, and the fling is reported as not handled.
                    exception.printStackTrace();
                }
                return result;
            }
        }
    }
}
