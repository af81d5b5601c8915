/*
 * Frame layout that can force its own height from the fixedHeight attribute. A positive value
 * replaces the parent's height spec with an exact spec of that many pixels, while zero or no
 * attribute leaves normal measuring.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.hv.galsarel.R;

public class ConstantFrameLayout extends FrameLayout {

    private int fixedHeight = 0;

    public ConstantFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ConstantFrameLayout);
            fixedHeight = typedArray.getDimensionPixelSize(R.styleable.ConstantFrameLayout_fixedHeight, 0);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedHeight > 0) {
            // The parent's height constraint is ignored here; children are measured against the
            // fixed height, and the width spec stays as given.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
