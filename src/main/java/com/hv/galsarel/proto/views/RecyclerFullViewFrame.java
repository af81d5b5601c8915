/*
 * Used inside a RecyclerView to take up the list's remaining height, and grows to its first
 * child's height when that is larger. Outside a RecyclerView it measures like a plain FrameLayout.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.R;

import app.cover.VariousHelper;

import app.theme.ThemeHelper;

public class RecyclerFullViewFrame extends FrameLayout {

    public RecyclerFullViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Stretches to the remaining height of the parent list, or to the content height if larger.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentHeight = 0;
        if (getParent() instanceof RecyclerView) {
            parentHeight = ((RecyclerView) getParent()).getMeasuredHeight();

            // When the list holds at least two children, the height of the child at index 0 is
            // subtracted.
            if (((RecyclerView) getParent()).getChildCount() > 1) {
                parentHeight -= ((RecyclerView) getParent()).getChildAt(0).getMeasuredHeight();
            }

            // In edge-to-edge mode it also reserves the navigation bar height and the sp_16
            // dimension on top of 16dp. For example, a 1000 px list with a 200 px first child at
            // density 2 and no edge-to-edge leaves 1000 - 200 - 32 = 768.
            if (ThemeHelper.isEdgeToEdgeAllowed(getContext())) {
                parentHeight -= VariousHelper.getNavigationBarHeight(getContext());
                parentHeight -= getResources().getDimensionPixelSize(R.dimen.sp_16);
                parentHeight -= (int) (16f * getResources().getDisplayMetrics().density);
            } else {
                parentHeight -= (int) (16f * getResources().getDisplayMetrics().density);
            }

            int maxHeight = parentHeight;
            if (getChildCount() > 0) {
                View view = getChildAt(0);
                // The child is measured with this frame's incoming specs to learn its natural
                // height.
                view.measure(widthMeasureSpec, heightMeasureSpec);
                int contentHeight = view.getMeasuredHeight();

                if (contentHeight > parentHeight) {
                    maxHeight = contentHeight;
                }
            }

            // EXACTLY makes super lay this frame out at the computed height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
