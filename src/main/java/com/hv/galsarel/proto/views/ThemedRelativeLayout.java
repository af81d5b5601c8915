/*
 * RelativeLayout that takes its paint colour from the theme's default text colour and keeps two
 * full-height strips, each edgeWidth wide, at its left and right edges.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import app.theme.ThemeHelper;

public class ThemedRelativeLayout extends RelativeLayout {
	private Paint paint = new Paint();
	private RectF leftRect = new RectF(), rightRect = new RectF();
	private float edgeWidth;

	public void updatePaintColor() {
		paint.setColor(ThemeHelper.getDefaultTextColor(getContext()));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The strips are recomputed on each size change so they follow the new width and height;
		// for example, w = 300 with edgeWidth 8 puts the right strip from 292 to 300.
		leftRect.top = 0F;
		leftRect.left = 0;
		leftRect.right = edgeWidth;
		leftRect.bottom = h;
		rightRect.top = 0F;
		rightRect.left = w - edgeWidth;
		rightRect.right = w;
		rightRect.bottom = h;
	}

	protected ThemedRelativeLayout(Context context) {
		super(context);
	}
}
