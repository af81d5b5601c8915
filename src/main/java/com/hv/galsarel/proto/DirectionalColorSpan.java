package com.hv.galsarel.proto;

import android.text.Layout;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Colours the spanned text; with rightToLeft its paragraph is laid against the opposite side, so
 * that it lines up with a right-to-left layout.
 */
public class DirectionalColorSpan extends ForegroundColorSpan implements AlignmentSpan {

    private final boolean rightToLeft;

    public DirectionalColorSpan(int color, boolean rightToLeft) {
        super(color);
        this.rightToLeft = rightToLeft;
    }

    @Override
    public Layout.Alignment getAlignment() {
        return rightToLeft ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
    }
}
