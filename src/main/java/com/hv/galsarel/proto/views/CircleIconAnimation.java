/*
 * Builds a compound view of two 48dp images stacked at the centre of a RelativeLayout, where the
 * bottom image spins continuously behind a static icon. Every constructor calls initViews, so the
 * children and the spin are set up however the view is created.
 */
package com.hv.galsarel.proto.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hv.galsarel.R;

public class CircleIconAnimation extends RelativeLayout {

	public CircleIconAnimation(Context context) {
		super(context);
		initViews(context);
	}

	public CircleIconAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public CircleIconAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	@TargetApi(21)
	public CircleIconAnimation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context);
	}

	private void initViews(Context context) {
		ImageView imgAnim = new ImageView(context);
		ImageView imgIcon = new ImageView(context);

		// Converts 48dp to pixels. For example, a density of 2.0 gives 96 px, while 1.33 gives
		// 63.84, which the cast truncates to 63.
		int size = (int) (48f * getResources().getDisplayMetrics().density);
		LayoutParams params = new LayoutParams(size, size);
		// Both views share these params, so they sit centred on top of each other.
		params.addRule(CENTER_IN_PARENT, TRUE);

		imgAnim.setImageResource(R.drawable.h2_rotate);
		imgAnim.setLayoutParams(params);
		imgAnim.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		imgIcon.setImageResource(R.drawable.h2_radio_active);
		imgIcon.setLayoutParams(params);
		imgIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// Pivots at half the view's own width and height, so the image turns about its centre.
		Animation animationRotate = new RotateAnimation(0.0F, 360.0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		animationRotate.setDuration(700);
		// Linear timing keeps the speed constant, so each 700 ms turn joins the next without
		// easing.
		animationRotate.setInterpolator(new LinearInterpolator());
		animationRotate.setRepeatMode(-1);
		animationRotate.setRepeatCount(Animation.INFINITE);

		// Children draw in index order, so the icon at index 1 paints over the spinning image.
		this.addView(imgAnim, 0);
		this.addView(imgIcon, 1);

		imgAnim.startAnimation(animationRotate);
	}
}
