/*
 * Draws a seek-bar thumb as a filled circle centred on the left edge of its bounds. While the
 * state matches TintColors.pressedStateSet it adds a translucent white ring, and in debug builds a
 * dashed red outline. Paints are built once from the screen density, and setColor swaps the fill
 * and redraws.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

import com.hv.galsarel.AppBuildConfig;

public class PlayerProgressThumb extends Drawable {

	/**
	 * Pixels per dp from the display density. It scales the ring's stroke and offset but not the
	 * radius, which stays in raw pixels.
	 */
	private float oneDp = 1;
	private Paint mPaint;
	private Paint overFill;
	private Paint mBorder;
	private int size = 10;

	public PlayerProgressThumb(Context ctx) {
		oneDp = ctx.getResources().getDisplayMetrics().density;
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);

		overFill = new Paint();
		overFill.setColor(0x77FFFFFF);
		overFill.setAntiAlias(true);
		overFill.setStyle(Paint.Style.STROKE);
		overFill.setStrokeWidth(5 * oneDp);

		mBorder = new Paint();
		mBorder.setStyle(Paint.Style.STROKE);
		mBorder.setColor(0xAAFF0000);
		mBorder.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
	}

	public void setColor(int c) {
		mPaint.setColor(c);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {

		boolean isPress = StateSet.stateSetMatches(TintColors.pressedStateSet, getState());

		// Example: density 2 gives oneDp 2, so with size 10 the centre sits at y 9, and the
		// pressed ring has radius 14 and a 10-pixel stroke.
		float yPos = size - oneDp / 2;

		canvas.drawCircle(getBounds().left, yPos, size, mPaint);
		if (isPress) {
			canvas.drawCircle(getBounds().left, yPos, size + oneDp * 2, overFill);
		}
		if (AppBuildConfig.DEBUG) {
			canvas.drawCircle(getBounds().left, size, getBounds().height() / 2, mBorder);
		}
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
