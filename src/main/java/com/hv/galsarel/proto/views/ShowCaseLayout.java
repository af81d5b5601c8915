/*
 * Lays a dark scrim with transparent circular holes over its area so chosen spots show through,
 * and fades itself out on tap. init prepares an erasing paint and, one message-loop turn later, an
 * offscreen bitmap sized to the measured layout. onDraw repaints that bitmap each frame from the
 * circles given to addCircle. If the layout is not VISIBLE when the posted task runs, the bitmap
 * stays null and no scrim is ever drawn.
 */
package com.hv.galsarel.proto.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.hv.galsarel.helpers.n;
import com.hv.galsarel.proto.anim.ViewAlphaUpdater;

import java.util.ArrayList;

public class ShowCaseLayout extends RelativeLayout {

	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	private Paint eraser;
	private ArrayList<EraisedCircle> circles;

	public ShowCaseLayout(Context context) {
		super(context);
		init();
	}

	public ShowCaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShowCaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ShowCaseLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		// ViewGroups skip onDraw by default, so without this the scrim would never be painted.
		setWillNotDraw(false);
		circles = new ArrayList<>();

		eraser = new Paint();
		eraser.setColor(Color.WHITE);
		eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		eraser.setAntiAlias(true);

		// Posted so the size is read after the first measure pass. Bitmap.createBitmap throws if
		// either measured size is zero.
		post(new Runnable() {
			@Override
			public void run() {
				if (getVisibility() == VISIBLE) {
					bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
							Bitmap.Config.ARGB_8888);
					bitmapCanvas = new Canvas(bitmap);
				}
			}
		});

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				new ViewAlphaUpdater(v, 250L).setOnEndListener(new n.a_2() {
					@Override
					public void onEnd() {
						setVisibility(GONE);
					}
				}).startFadeIn();
			}
		});
	}

	public void addCircle(EraisedCircle e) {
		circles.add(e);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Children are drawn after onDraw, so they appear on top of the scrim.
		if (bitmap != null) {
			// Clearing first stops the scrim alpha from building up across frames. CLEAR then
			// resets each circle's pixels to fully transparent.
			bitmap.eraseColor(Color.TRANSPARENT);
			bitmapCanvas.drawColor(0xDD000000);

			if (circles.size() > 0) {
				for (EraisedCircle e : circles) {
					bitmapCanvas.drawCircle(e.getX(), e.getY(), e.getSize(), eraser);
				}
			}

			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	public static class EraisedCircle {
		private int x;
		private int y;
		private int size;

		public EraisedCircle(int x, int y, int size) {
			this.x = x;
			this.y = y;
			this.size = size;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getSize() {
			return size;
		}
	}
}
