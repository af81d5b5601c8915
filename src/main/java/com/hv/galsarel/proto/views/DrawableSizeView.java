/*
 * Draws a drawable as a square of drawableSize pixels, centered across the view's width, after the
 * view's own content.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class DrawableSizeView extends View {

    private Drawable drawable;
    private int drawableSize;
    private int viewWidth;

    public DrawableSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateBounds() {
        final int left;
        if (viewWidth > drawableSize) {
            // Example: width 100 and size 60 give left 20 and bounds 20,20 to 80,80; the same
            // offset is used for the top, so the square also moves down.
            left = (viewWidth - drawableSize) / 2;
        } else {
            left = 0;
        }
        drawable.setBounds(left, left, drawableSize + left, drawableSize + left);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (drawable != null) {
            // Bounds are computed lazily on the first draw once the width is known, or again when
            // they have never been set.
            if (viewWidth == 0) {
                viewWidth = getMeasuredWidth();
                updateBounds();
            } else if (drawable.getBounds().right == 0) {
                updateBounds();
            }
            drawable.draw(canvas);
        }
    }
}
