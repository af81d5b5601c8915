/*
 * Shows one of two icons over a filled circle drawn in a background colour, and cross-fades
 * between them with a TransitionDrawable: icons slot 0 is the play image and slot 1 the stop
 * image. init reads the pause bar sizes, tint, background colour and both icon resources from
 * layout attributes, then builds the transition. setCurrentAsPlay and setCurrentAsStop drive the
 * fade and record the state, so a repeated call does not animate again. setIconColor rebuilds the
 * transition and restores the stop frame if needed. showPause and showCustomIcon swap the image
 * without touching the state, and showPlay puts the transition back.
 */
package com.hv.galsarel.proto.anim;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.hv.galsarel.R;

import app.cover.ColorUtils;

public class PlayPauseButton extends AppCompatImageView {

	/**
	 * Fills the background circle; its colour is kept in step with bgColor.
	 */
	private Paint paint;
	private int bgColor = Color.WHITE;
	/**
	 * Set in onSizeChanged; centerX also serves as the circle's radius.
	 */
	private float centerX;
	private float centerY;

	/**
	 * 1 while play is shown, 2 while stop is shown; compared before animating so that calling the
	 * same setter twice does not reverse the fade.
	 */
	private int state = 1;
	private TransitionDrawable transition;
	/**
	 * The transition is built from this array, so replacing a slot has no visible effect until a
	 * new TransitionDrawable is made.
	 */
	private final Drawable[] icons = new Drawable[2];

	private ColorStateList tintList;

	/**
	 * When true, the state setters show the single icon directly instead of animating.
	 */
	private boolean noCrossFade = false;

	private PlayPauseDrawable pauseDrawable;

	public PlayPauseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setScaleType(ScaleType.CENTER_INSIDE);
		// icon tint color; 0 keeps the original drawables
		int iconTint = 0;

		Drawable playIcon = null;
		Drawable stopIcon = null;
		// Bar sizes start from dimension resources, and the attributes read below override them
		// when present.
		pauseDrawable = new PlayPauseDrawable(getResources().getDimension(R.dimen.pause_bar_width),
				getResources().getDimension(R.dimen.pause_bar_height), getResources().getDimension(R.dimen.pause_bar_distance));
		if (attrs != null) {
			final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.PlayPauseButton);
			pauseDrawable.setPauseBarDistance(styledAttributes.getDimension(R.styleable.PlayPauseButton_pauseBarDistance, pauseDrawable.getPauseBarDistance()));
			pauseDrawable.setPauseBarHeight(styledAttributes.getDimension(R.styleable.PlayPauseButton_pauseBarHeight, pauseDrawable.getPauseBarHeight()));
			pauseDrawable.setPauseBarWidth(styledAttributes.getDimension(R.styleable.PlayPauseButton_pauseBarWidth, pauseDrawable.getPauseBarWidth()));
			// Only a nonzero tint tints the icons and flattens them to bitmaps below; the red
			// default set afterwards only colours the pause drawable.
			iconTint = styledAttributes.getColor(R.styleable.PlayPauseButton_iconColorTint, 0);
			if (iconTint != 0) {
				tintList = ColorStateList.valueOf(iconTint);
			}
			this.bgColor = styledAttributes.getColor(R.styleable.PlayPauseButton_backgroundColor, Color.WHITE);
			int src = styledAttributes.getResourceId(R.styleable.PlayPauseButton_playDrawable, 0);
			if (src != 0) {
				playIcon = ContextCompat.getDrawable(context, src);
			}
			src = styledAttributes.getResourceId(R.styleable.PlayPauseButton_stopDrawable, 0);
			if (src != 0) {
				stopIcon = ContextCompat.getDrawable(context, src);
			}
			// Recycled after the last read, because a TypedArray cannot be used after recycle.
			styledAttributes.recycle();
		}

		// Without a tint attribute the fallback red is still needed, because the pause drawable
		// takes its colour from tintList.
		if (tintList == null) {
			tintList = ColorStateList.valueOf(Color.RED);
		}
		pauseDrawable.setColor(tintList.getDefaultColor());

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(this.bgColor);

		if (iconTint != 0) {
			if (playIcon != null) {
				if (tintList != null) {
					playIcon = DrawableCompat.wrap(playIcon.mutate());
					DrawableCompat.setTintList(playIcon, tintList);
				}
				// The tinted icon is flattened into a bitmap, so the tint is baked into the
				// pixels.
				icons[0] = new BitmapDrawable(getResources(), ColorUtils.toBitmap(playIcon));
			}
			if (stopIcon != null) {
				if (tintList != null) {
					stopIcon = DrawableCompat.wrap(stopIcon.mutate());
					DrawableCompat.setTintList(stopIcon, tintList);
				}
				icons[1] = new BitmapDrawable(getResources(), ColorUtils.toBitmap(stopIcon));
			}
		} else {
			// Untinted drawables are used as loaded; a slot stays null if its attribute was
			// absent.
			icons[0] = playIcon;
			icons[1] = stopIcon;
		}

		// The transition first shows layer 0, which matches the initial state of 1.
		transition = new TransitionDrawable(icons);
		// With cross-fade on, the play layer fades out while the stop layer fades in, instead of
		// the stop layer being drawn over it.
		transition.setCrossFadeEnabled(true);
		setImageDrawable(transition);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn before super.onDraw so the icon lands on top; a 48x48 view gets radius 24 centred
		// at (24,24), touching every edge.
		canvas.drawCircle(centerX, centerY, centerX, paint);
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		centerX = width / 2.0f;
		centerY = height / 2.0f;
	}

	public void setBgColor(int color) {
		bgColor = color;
		paint.setColor(color);
		// Needed because only the paint changed, which by itself does not trigger a redraw.
		invalidate();
	}

	public void setCurrentAsPlay(String description) {
		if (noCrossFade) {
			setImageDrawable(icons[0]);
		} else if (state != 1) {
			setImageDrawable(transition);
			transition.reverseTransition(200);
		}
		state = 1;
	}

	public void setCurrentAsStop(String description) {
		if (noCrossFade) {
			setImageDrawable(icons[1]);
		} else if (state != 2) {
			setImageDrawable(transition);
			// startTransition fades from layer 0 to layer 1 over 200 ms.
			transition.startTransition(200);
		}
		state = 2;
	}

	public void setIconColor(int color) {
		// Both icons are required, since each slot is mutated below.
		if (icons[0] == null || icons[1] == null) return;

		tintList = ColorStateList.valueOf(color);
		// mutate keeps the tint from reaching other drawables that share the same constant state.
		icons[0] = DrawableCompat.wrap(icons[0].mutate());
		DrawableCompat.setTintList(icons[0], tintList);
		icons[1] = DrawableCompat.wrap(icons[1].mutate());
		DrawableCompat.setTintList(icons[1], tintList);

		// A new transition is needed because the array now holds the wrapped drawables; it starts
		// on the play layer.
		transition = new TransitionDrawable(icons);
		transition.setCrossFadeEnabled(true);
		setImageDrawable(transition);

		if (state == 2) {
			// A 1 ms transition jumps to the stop layer, so the icon matches the current state
			// without a visible fade.
			transition.startTransition(1);
		}
	}

	public void setUseCrossFade(boolean useCrossFade) {
		// Stored inverted and checked only on the next state change.
		noCrossFade = !useCrossFade;
	}

	/**
	 * Shows the play icon again after showPause or showCustomIcon.
	 */
	public void showPlay() {
		// Restored first because, in cross-fade mode with state already 1, setCurrentAsPlay leaves
		// the image untouched and the pause bars would stay.
		setImageDrawable(transition);
		setCurrentAsPlay(null);
	}

	/**
	 * Shows the pause bars (getPlayPauseDrawable) in place of the icons; the play/stop state is kept.
	 */
	public void showPause() {
		setImageDrawable(pauseDrawable);
	}

	public void showCustomIcon(Drawable icon) {
		// State is kept, so showPlay or a state setter brings the icons back.
		setImageDrawable(icon);
	}

	public PlayPauseDrawable getPlayPauseDrawable() {
		return pauseDrawable;
	}
}
