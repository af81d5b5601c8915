/*
 * Paints the pause glyph as two filled rectangles around the centre of its bounds, using one
 * antialiased Paint that also takes the colour, alpha and colour filter. Bar sizes are in canvas
 * pixels and are read fresh on each draw.
 */
package com.hv.galsarel.proto.anim;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The pause icon of PlayPauseButton: two bars of the button's pauseBarWidth and pauseBarHeight,
 * pauseBarDistance apart, centred in the bounds. A changed size shows on the next draw.
 */
public class PlayPauseDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float pauseBarWidth;
	private float pauseBarHeight;
	private float pauseBarDistance;

	public PlayPauseDrawable(float pauseBarWidth, float pauseBarHeight, float pauseBarDistance) {
		this.pauseBarWidth = pauseBarWidth;
		this.pauseBarHeight = pauseBarHeight;
		this.pauseBarDistance = pauseBarDistance;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float top = bounds.exactCenterY() - pauseBarHeight / 2;
		// Example: with bounds 0–100 wide and tall, width 10, height 40 and distance 8, top = 50 −
		// 20 = 30. The first bar spans x 36–46 and the second x 54–64, leaving an 8 px gap centred
		// on 50.
		float left = bounds.exactCenterX() - pauseBarDistance / 2 - pauseBarWidth;
		canvas.drawRect(left, top, left + pauseBarWidth, top + pauseBarHeight, paint);
		left += pauseBarWidth + pauseBarDistance;
		canvas.drawRect(left, top, left + pauseBarWidth, top + pauseBarHeight, paint);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public float getPauseBarWidth() {
		return pauseBarWidth;
	}

	public void setPauseBarWidth(float pauseBarWidth) {
		this.pauseBarWidth = pauseBarWidth;
	}

	public float getPauseBarHeight() {
		return pauseBarHeight;
	}

	public void setPauseBarHeight(float pauseBarHeight) {
		this.pauseBarHeight = pauseBarHeight;
	}

	public float getPauseBarDistance() {
		return pauseBarDistance;
	}

	public void setPauseBarDistance(float pauseBarDistance) {
		this.pauseBarDistance = pauseBarDistance;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Fixed at TRANSLUCENT, because antialiased edges and alpha leave partly covered pixels.
		return PixelFormat.TRANSLUCENT;
	}
}
