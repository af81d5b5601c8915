/*
 * Drawable that paints a filled circle centred on the left edge of its bounds. When the state set
 * includes pressed, it adds a wider translucent ring, and it can draw an icon bitmap centred over
 * the same edge. Stroke and ring sizes scale with the display density read at construction.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.Constants;
import app.cover.ColorUtils;

public class CircleIndicatorDrawable extends Drawable {
	private int radius = 10;
	private float density = 1.0F;
	private Paint fillPaint, pressedPaint;
	private Paint dashPaint;
	/**
	 * The icon is converted once in setIconDrawable, so draw only copies pixels.
	 */
	private Bitmap bitmap;

	public CircleIndicatorDrawable(Context context){
		density = context.getResources().getDisplayMetrics().density;

		fillPaint = new Paint();
		fillPaint.setColor(Color.WHITE);
		fillPaint.setAntiAlias(true);

		pressedPaint = new Paint();
		pressedPaint.setColor(0x77FFFFFF);
		pressedPaint.setAntiAlias(true);
		pressedPaint.setStyle(Paint.Style.STROKE);
		pressedPaint.setStrokeWidth(density * 5);

		dashPaint = new Paint();
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setColor(0xAaFF0000);
		dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
	}

	public void setFillColor(int color)
	{
		fillPaint.setColor(color);
		invalidateSelf();
	}

	public void setIconDrawable(@Nullable Drawable iconDrawable)
	{
		if(iconDrawable != null) {
			bitmap = ColorUtils.toBitmap(iconDrawable);
		}
		else {
			bitmap = null;
		}

		invalidateSelf();
	}

	/**
	 * Does not invalidate; the new radius appears on the next draw.
	 */
	public void setRadius(int radius)
	{
		this.radius = radius;
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		// Pressed counts whenever the current state matches TintColors.pressedStateSet; the ring
		// grows the radius by two density units.
		boolean isPressed = StateSet.stateSetMatches(TintColors.pressedStateSet, getState());

		float x = getBounds().left;
		// The centre height ignores bounds.top and is y = radius - density / 2; for example,
		// radius 10 and density 2 give y = 9.
		float y = radius - density / 2F;

		canvas.drawCircle(x, y, radius, fillPaint);
		if(isPressed)
			canvas.drawCircle(x, y, radius + density * 2, pressedPaint);

		if(bitmap != null) {
			// The source width is the bitmap width minus one. For a 24-pixel icon it is 23, so
			// target.left is bounds.left - 11 - 1 = bounds.left - 12 and the icon spans to
			// bounds.left + 11, centred on the circle.
			final Rect source = new Rect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
			final Rect target = new Rect();
			target.left = getBounds().left - source.width() / 2 - 1;
			target.top = getBounds().top + 1;
			target.right = target.left + source.width();
			target.bottom = target.top + source.height();
			canvas.drawBitmap(bitmap, source, target, null);
		}

		// When Constants.FLAG is set, a dashed outline with a radius of half the bounds height is
		// drawn around the left-edge point.
		if(Constants.FLAG)
			canvas.drawCircle(getBounds().left, radius, getBounds().height()/2, dashPaint);

	}

	@Override
	public void setAlpha(int alpha) {}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
