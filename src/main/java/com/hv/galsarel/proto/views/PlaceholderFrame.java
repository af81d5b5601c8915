/*
 * Stretches to fill the parent's height when its first child is shorter than the parent. It forces
 * its own height to the parent's measured height minus a correction, but never below the child's
 * height. The correction comes from the heightCorrection attribute or from the two setters.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.hv.galsarel.R;

public class PlaceholderFrame extends FrameLayout {

    private int heightCorrection = 0;

    public PlaceholderFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlaceholderFrame);

            // A pixel amount subtracted from the parent height; it defaults to 0.
            heightCorrection = a.getDimensionPixelSize(R.styleable.PlaceholderFrame_heightCorrection, 0);

            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Reads whatever height the parent last measured, and casts the parent to ViewGroup.
        ViewParent parent = getParent();
        if (parent != null) {
            ViewGroup parentView = (ViewGroup) parent;
            int parentHeight = parentView.getMeasuredHeight();

            if (getChildCount() > 0) {
                View view = getChildAt(0);
                view.measure(widthMeasureSpec, heightMeasureSpec);
                int contentHeight = view.getMeasuredHeight();

                if (contentHeight < parentHeight) {
                    // Only applies when the content is shorter than the parent. For example, with
                    // a parent of 800, a correction of 100 and content of 500, the height becomes
                    // exactly 700; content of 750 keeps 750.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(parentHeight - heightCorrection, contentHeight), MeasureSpec.EXACTLY);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Neither setter requests a layout, so the new correction takes effect on the next measure
     * pass.
     */
    public void setLayoutHeightCorrection(int correction) {
        heightCorrection = correction;
    }

    public void setLayoutHeightCorrectionRes(int id) {
        heightCorrection = getResources().getDimensionPixelSize(id);
    }
}
