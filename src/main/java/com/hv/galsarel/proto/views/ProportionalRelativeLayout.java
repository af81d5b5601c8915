/*
 * Derives its height from a proportion. AUTO_PROPORTION measures normally, FIXED_HEIGHT_PROPORTION
 * makes the layout square from the width spec, and any other value scales the width or height spec
 * size, optionally raised to a minimum. The values come from XML attributes, and setProportion
 * changes the proportion at runtime.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.hv.galsarel.R;

public class ProportionalRelativeLayout extends RelativeLayout {

    /**
     * Sentinel values that onMeasure compares with == to choose the measuring mode.
     */
    public static float AUTO_PROPORTION = -1f;
    public static float FIXED_HEIGHT_PROPORTION = -2f;

    private float proportion = AUTO_PROPORTION;
    private boolean basedOnWidth = false;
    /**
     * A value of -1 means no minimum height is applied.
     */
    private int minDimension = -1;

    public ProportionalRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProportionalRelativeLayout);

            proportion = a.getFloat(R.styleable.ProportionalRelativeLayout_proportion, AUTO_PROPORTION);
            basedOnWidth = a.getBoolean(R.styleable.ProportionalRelativeLayout_base_on_width, false);
            minDimension = a.getDimensionPixelSize(R.styleable.ProportionalRelativeLayout_min_dimension, -1);

            a.recycle();
        }
    }

    public float getProportion() {
        return proportion;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (proportion == AUTO_PROPORTION) {
            // Let the super do the magic.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (proportion == FIXED_HEIGHT_PROPORTION) {
            // Passing the width spec as the height spec makes the height follow the width.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // For example, with basedOnWidth, a width of 400 and a proportion of 0.75, the height
            // is 300; a minDimension of 320 raises it to 320. Otherwise the height spec's size is
            // scaled, and under UNSPECIFIED that size may be 0.
            int calculatedHeight = (int) ((basedOnWidth ? width : height) * proportion);
            if (minDimension > -1) {
                calculatedHeight = Math.max(minDimension, calculatedHeight);
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(calculatedHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Relayout happens only when the value differs, so setting the same proportion again costs
     * nothing.
     */
    public void setProportion(float proportion) {
        if (proportion != this.proportion) {
            this.proportion = proportion;
            requestLayout();
        }
    }
}
