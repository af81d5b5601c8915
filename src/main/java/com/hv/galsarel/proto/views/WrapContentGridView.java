/*
 * When its layout height is wrap_content, this grid view measures to the full height of all its
 * rows instead of a limited window; any other height is measured normally.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WrapContentGridView extends GridView {

    public WrapContentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int lpHeight = getLayoutParams().height;
        if (lpHeight == LayoutParams.WRAP_CONTENT) {
            // An AT_MOST bound of Integer.MAX_VALUE >> 9, which is 4194303 px, is large enough
            // that GridView sizes itself to its rows instead of capping them.
            int heightMeasureSpecCustom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 9, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpecCustom);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
