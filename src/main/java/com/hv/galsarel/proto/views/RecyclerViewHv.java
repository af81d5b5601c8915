/*
 * Extends RecyclerView with public readers for the current scroll offsets and a helper that clears
 * only the top padding.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHv extends RecyclerView {

    public RecyclerViewHv(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
    }

    public void setup() {
        setup(getContext());
    }

    /**
     * Keeps the left, right and bottom padding unchanged.
     */
    public void resetTopPadding() {
        setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
    }

    /**
     * Exposes the protected compute methods to callers outside the view hierarchy.
     */
    public int getHorizontalOffset() {
        return super.computeHorizontalScrollOffset();
    }

    public int getVerticalOffset() {
        return super.computeVerticalScrollOffset();
    }
}
