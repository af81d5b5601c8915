/*
 * Smaller variant of the play/stop button, with no background circle and no pause drawable. It
 * loads the two icon resources from layout attributes, tints them with the theme's text colour,
 * flattens them to bitmaps and cross-fades between them. setCurrentAsPlay and setCurrentAsStop
 * animate only when the state changes. setIconColor retints both icons and rebuilds the
 * transition.
 */
package com.hv.galsarel.proto.anim;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.hv.galsarel.R;

import app.cover.ColorUtils;

import app.theme.ThemeHelper;

public class PlayPauseMiniButton extends AppCompatImageView {

	/**
	 * 1 while play is shown, 2 while stop is shown; guards the setters against animating twice.
	 */
	private int state = 1;
	private TransitionDrawable transition;
	/**
	 * Slot 0 is play and slot 1 is stop; a missing attribute leaves its slot null.
	 */
	private final Drawable[] icons = new Drawable[2];

	private ColorStateList tintList;

	private boolean noCrossFade = false;

	public PlayPauseMiniButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setScaleType(ScaleType.CENTER_INSIDE);

		Drawable playIcon = null;
		Drawable stopIcon = null;
		if (attrs != null) {
			final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.PlayPauseMiniButton);
			int src = styledAttributes.getResourceId(R.styleable.PlayPauseMiniButton_playDrawable, 0);
			if (src != 0) {
				playIcon = ContextCompat.getDrawable(context, src);
			}
			src = styledAttributes.getResourceId(R.styleable.PlayPauseMiniButton_stopDrawable, 0);
			if (src != 0) {
				stopIcon = ContextCompat.getDrawable(context, src);
			}
			styledAttributes.recycle();
		}

		// tint taken from a theme color attribute
		tintList = ColorStateList.valueOf(ThemeHelper.getThemeColor(getContext(), R.attr.theme_text));

		// Each icon is tinted and then flattened to a bitmap, so the theme colour is fixed into
		// its pixels.
		if (playIcon != null) {
			if (tintList != null) {
				playIcon = DrawableCompat.wrap(playIcon.mutate());
				DrawableCompat.setTintList(playIcon, tintList);
			}
			icons[0] = new BitmapDrawable(getResources(), ColorUtils.toBitmap(playIcon));
		}
		if (stopIcon != null) {
			if (tintList != null) {
				stopIcon = DrawableCompat.wrap(stopIcon.mutate());
				DrawableCompat.setTintList(stopIcon, tintList);
			}
			icons[1] = new BitmapDrawable(getResources(), ColorUtils.toBitmap(stopIcon));
		}

		// The transition starts on layer 0, matching the initial play state.
		transition = new TransitionDrawable(icons);
		transition.setCrossFadeEnabled(true);
		setImageDrawable(transition);
	}

	public void setCurrentAsPlay(String description) {
		if (noCrossFade) {
			// Bypasses the transition but still records the state, so a later cross-fade call
			// starts from the right layer.
			setImageDrawable(icons[0]);
		} else if (state != 1) {
			setImageDrawable(transition);
			// Fades back from stop to play over 200 ms, only when leaving state 2.
			transition.reverseTransition(200);
		}
		state = 1;
	}

	public void setCurrentAsStop(String description) {
		if (noCrossFade) {
			setImageDrawable(icons[1]);
		} else if (state != 2) {
			setImageDrawable(transition);
			// Fades from play to stop over 200 ms, only when leaving state 1.
			transition.startTransition(200);
		}
		state = 2;
	}

	public void setIconColor(int color) {
		// Both icons must exist, since each is mutated and wrapped.
		if (icons[0] == null || icons[1] == null) return;
		tintList = ColorStateList.valueOf(color);

		icons[0] = DrawableCompat.wrap(icons[0].mutate());
		DrawableCompat.setTintList(icons[0], tintList);
		icons[1] = DrawableCompat.wrap(icons[1].mutate());
		DrawableCompat.setTintList(icons[1], tintList);

		// Rebuilt because the slots now hold new wrapped drawables; the new transition starts on
		// the play layer.
		transition = new TransitionDrawable(icons);
		transition.setCrossFadeEnabled(true);
		setImageDrawable(transition);

		if (state == 2) {
			// A 1 ms transition snaps to the stop layer so the icon agrees with state 2.
			transition.startTransition(1);
		}
	}

	public void setUseCrossFade(boolean useCrossFade) {
		noCrossFade = !useCrossFade;
	}
}
