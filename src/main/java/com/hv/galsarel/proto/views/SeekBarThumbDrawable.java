/*
 * Draws a seek bar thumb as a filled circle in the set color, with an optional icon centred inside
 * it. The circle's diameter is the smaller of the set size and the shorter side of the bounds. The
 * icon is given new bounds on every draw, as a square half the circle's diameter. Every setter
 * asks for a redraw.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * SeekBarHv's thumb: a filled circle of the thumb color with an optional icon in its middle.
 */
public class SeekBarThumbDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size;
    @Nullable
    private Drawable icon;

    public SeekBarThumbDrawable(Context context) {
        // The default size is 24 dp converted to pixels by the screen density, for example 72 px
        // at density 3.
        size = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setSize(int size) {
        this.size = size;
        invalidateSelf();
    }

    public void setIcon(@Nullable Drawable icon) {
        this.icon = icon;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(size, Math.min(bounds.width(), bounds.height())) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
        if (icon != null) {
            // With size 48 in 60 by 60 bounds, the radius is 24 and half is 12, so the icon gets a
            // 24 by 24 square in the middle.
            int half = (int) (radius / 2);
            icon.setBounds(bounds.centerX() - half, bounds.centerY() - half, bounds.centerX() + half, bounds.centerY() + half);
            icon.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners around the circle are left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
