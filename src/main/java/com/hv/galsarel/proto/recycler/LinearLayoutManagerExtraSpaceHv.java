/*
 * Linear layout manager that asks RecyclerView to lay out content well past the end of the list,
 * so items beyond the visible area are ready before they scroll in.
 */
package com.hv.galsarel.proto.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerExtraSpaceHv extends LinearLayoutManagerHv {
    public LinearLayoutManagerExtraSpaceHv(Context context) {
        super(context);
    }

    public LinearLayoutManagerExtraSpaceHv(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
        super.calculateExtraLayoutSpace(state, extraLayoutSpace);
        // Twice the display height in pixels, e.g. 3840 on a 1920-pixel-tall screen; context is
        // the field filled in by the parent constructors.
        int pageHeight = context.getResources().getDisplayMetrics().heightPixels * 2;
        // Index 1 is the end side of the layout; the start side keeps whatever the default
        // calculation produced.
        extraLayoutSpace[1] = pageHeight;
    }
}
