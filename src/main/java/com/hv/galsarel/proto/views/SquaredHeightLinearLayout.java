/*
 * Uses the height spec for both dimensions, so the width follows the height. It also reports every
 * size change to an optional listener.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquaredHeightLinearLayout extends LinearLayout {

    public interface SizeChangeListener {
        void onSizeChanged(int w, int h);
    }

    private SizeChangeListener sizeChangeListener;

    public SquaredHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a height spec of EXACTLY 120 gives a 120x120 layout whatever the width spec
        // was.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only called once a listener has been set through setOnSizeChangeListener.
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged(w, h);
        }
    }

    public void setOnSizeChangeListener(final SizeChangeListener listener) {
        sizeChangeListener = listener;
    }
}
