/*
 * A WebView that takes part in nested scrolling as a child, so a scrolling parent can consume
 * vertical drags before and after the page scrolls. onTouchEvent works on a copy of each event,
 * shifted by the total distance the view has moved in the window during the gesture. For each move
 * it asks the parent to pre-scroll, lets the page scroll, then offers the rest to the parent. All
 * NestedScrollingChild calls forward to one NestedScrollingChildHelper created in
 * configureSettings.
 */
package com.hv.galsarel.proto.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class AppWebView extends AppWebViewBase implements NestedScrollingChild {

    private NestedScrollingChildHelper nestedScrollHelper;

    /**
     * Finger Y of the last handled event, corrected for view movement; nestedOffsetY is the window
     * shift accumulated since ACTION_DOWN.
     */
    private int lastTouchY;
    private int nestedOffsetY;
    private final int[] scrollConsumed = new int[2];
    private final int[] offsetInWindow = new int[2];

    public AppWebView(Context context) {
        super(context);
        configureSettings(context);
    }

    public AppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSettings(context);
    }

    /**
     * Runs first from the base constructor, by dynamic dispatch before this class's field
     * initializers, and again from this class's constructors, so each run creates a fresh helper.
     * The helper must be assigned before setNestedScrollingEnabled, which delegates to it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("ObsoleteSdkInt")
    @Override
    protected void configureSettings(Context context) {
        super.configureSettings(context);
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    /**
     * This and the other NestedScrollingChild overrides only forward to the helper, which tracks
     * the nested scrolling parent for the current gesture.
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy,
                                           int[] consumed,
                                           int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
                                        int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow) {
        return nestedScrollHelper
                .dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Works on a pooled copy so the offsets applied below never change the caller's event; the
        // copy is recycled before returning.
        MotionEvent evCopy = MotionEvent.obtain(ev);
        int action = MotionEventCompat.getActionMasked(evCopy);
        boolean ret = false;

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        int eventY = (int) evCopy.getY();
        // Shifts the copy by the accumulated window movement so the WebView sees a position that
        // stays steady while a parent moves it.
        evCopy.offsetLocation(0, nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                ret = super.onTouchEvent(evCopy);
                lastTouchY = eventY;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up; a last Y of 500 and a current Y of 480 give
                // 20. If the parent pre-consumes 8, 12 remain for the page and are later passed on
                // as the unconsumed part.
                int deltaY = lastTouchY - eventY;
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, offsetInWindow)) {
                    deltaY -= scrollConsumed[1];
                    // Window movement from the parent's pre-scroll is folded into the last
                    // position, the copy and the running offset, so the next delta doesn't count
                    // it again.
                    lastTouchY = eventY - offsetInWindow[1];
                    evCopy.offsetLocation(0, -offsetInWindow[1]);
                    nestedOffsetY += offsetInWindow[1];
                }
                ret = super.onTouchEvent(evCopy);
                if (dispatchNestedScroll(0, offsetInWindow[1], 0, deltaY, offsetInWindow)) {
                    evCopy.offsetLocation(0, offsetInWindow[1]);
                    nestedOffsetY += offsetInWindow[1];
                    lastTouchY -= offsetInWindow[1];
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ends the nested scroll for the gesture; masked actions not listed here, such as
                // extra pointers, skip the WebView and return false.
                ret = super.onTouchEvent(evCopy);
                stopNestedScroll();
                break;
        }

        evCopy.recycle();
        return ret;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();
    }
}
