package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for AVLoadingIndicatorView, a loading-animation view that no registry serves: a plain view
 * that keeps the indicator colour it is given.
 */
public class AVLoadingIndicatorView extends View {
    private int indicatorColor;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }
}
