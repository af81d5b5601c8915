/*
 * Keeps up to three tint sources for a view's background and reapplies the winning one whenever
 * the background or a tint changes. The owning view calls loadFromAttributes once from its
 * constructor. It then forwards background changes to onSetBackgroundResource or
 * onSetBackgroundDrawable, and drawable-state changes to applyBackgroundTint. internalTint comes
 * from the tint list RewardedAd2 gives for the background resource, supportTint comes from the
 * public setters, and a per-call tint comes from the view's own ViewCompat background tint; each
 * tint is applied through RewardedAd2.applyDrawableTint.
 */
package com.hv.galsarel.proto.views;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.R;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintInfo;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.view.ViewCompat;

class BackgroundTintHelper {
	@NonNull
	private final View view;
	private final RewardedAd2 drawableManager;
	private TintInfo tmpTint;
	private TintInfo internalTint;
	private TintInfo supportTint;
	/**
	 * -1 marks a background that did not come from a resource id, as after
	 * onSetBackgroundDrawable.
	 */
	private int backgroundResId = -1;

	BackgroundTintHelper(@NonNull View view) {
		this.view = view;
		this.drawableManager = RewardedAd2.getInstance();
	}

	void loadFromAttributes(@Nullable AttributeSet attrs, int defStyleAttr) {
		TintTypedArray a = TintTypedArray
			.obtainStyledAttributes(view.getContext(), attrs, R.styleable.ViewBackgroundHelper, defStyleAttr, 0);
		ViewCompat
			.saveAttributeDataForStyleable(view, view.getContext(), R.styleable.ViewBackgroundHelper, attrs, a.getWrappedTypeArray(), defStyleAttr, 0);
		// The finally block recycles the styled attributes even if a lookup throws; they must not
		// be read after recycle.
		try {
			// A background resource with a tint list from RewardedAd2 installs it as the internal
			// tint; a resource without one leaves internalTint as it was.
			if (a.hasValue(R.styleable.ViewBackgroundHelper_android_background)) {
				backgroundResId = a.n(R.styleable.ViewBackgroundHelper_android_background, -1);
				ColorStateList tintList = drawableManager
					.getTintList(view.getContext(), backgroundResId);
				if (tintList != null) {
					setInternalTintList(tintList);
				}
			}

			if (a.hasValue(R.styleable.ViewBackgroundHelper_backgroundTint)) {
				ViewCompat.setBackgroundTintList(view, a.getColorStateList(R.styleable.ViewBackgroundHelper_backgroundTint));
			}

			if (a.hasValue(R.styleable.ViewBackgroundHelper_backgroundTintMode)) {
				ViewCompat.setBackgroundTintMode(view, DrawableUtils.parseTintMode(
					a.k(R.styleable.ViewBackgroundHelper_backgroundTintMode, -1), null));
			}
		} finally {
			a.recycle();
		}
	}

	/**
	 * Replaces the internal tint with whatever RewardedAd2 returns for resId, so a resource
	 * without a tint list clears any earlier internal tint.
	 */
	void onSetBackgroundResource(int resId) {
		backgroundResId = resId;
		setInternalTintList(drawableManager != null ? drawableManager
			.getTintList(view.getContext(), resId) : null);
		applyBackgroundTint();
	}

	void onSetBackgroundDrawable(Drawable drawable) {
		backgroundResId = -1;
		setInternalTintList(null);
		applyBackgroundTint();
	}

	/**
	 * The list is marked as set even when tint is null, so supportTint still exists and keeps
	 * priority over internalTint in applyBackgroundTint.
	 */
	void setSupportBackgroundTintList(ColorStateList tint) {
		if (supportTint == null) {
			supportTint = new TintInfo();
		}

		supportTint.mTintList = tint;
		supportTint.mHasTintList = true;
		applyBackgroundTint();
	}

	ColorStateList getSupportBackgroundTintList() {
		return supportTint != null ? supportTint.mTintList : null;
	}

	void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
		if (supportTint == null) {
			supportTint = new TintInfo();
		}

		supportTint.mTintMode = tintMode;
		supportTint.mHasTintMode = true;
		applyBackgroundTint();
	}

	PorterDuff.Mode getSupportBackgroundTintMode() {
		return supportTint != null ? supportTint.mTintMode : null;
	}

	/**
	 * A null tint drops internalTint entirely rather than storing a null list, and hasInternalTint
	 * tests exactly that.
	 */
	void setInternalTintList(ColorStateList tint) {
		if (tint != null) {
			if (internalTint == null) {
				internalTint = new TintInfo();
			}
			internalTint.mTintList = tint;
			internalTint.mHasTintList = true;
		} else {
			internalTint = null;
		}
		applyBackgroundTint();
	}

	private boolean hasInternalTint() {
		return internalTint != null;
	}

	/**
	 * When an internal tint is present, a ViewCompat background tint list or mode on the view
	 * wins; otherwise supportTint is used, then internalTint. Example: a view with only a resource
	 * tint and no ViewCompat tint gets false from tintBackground, has no supportTint, and so gets
	 * internalTint. With no background drawable nothing is tinted.
	 */
	void applyBackgroundTint() {
		Drawable background = view.getBackground();
		if (background != null) {
			if (!hasInternalTint() || !tintBackground(background)) {
				if (supportTint != null) {
					RewardedAd2
						.applyDrawableTint(background, supportTint, view.getDrawableState());
				} else if (internalTint != null) {
					RewardedAd2
						.applyDrawableTint(background, internalTint, view.getDrawableState());
				}
			}
		}
	}

	/**
	 * Reuses tmpTint to avoid an allocation per state change, and resets every field first so a
	 * list or mode from an earlier call cannot carry into this one. Returns true only when it
	 * applied a tint.
	 */
	private boolean tintBackground(@NonNull Drawable background) {
		if (tmpTint == null) {
			tmpTint = new TintInfo();
		}
		TintInfo tintInfo = tmpTint;
		tintInfo.mTintList = null;
		tintInfo.mHasTintList = false;
		tintInfo.mTintMode = null;
		tintInfo.mHasTintMode = false;
		ColorStateList tintList = ViewCompat.getBackgroundTintList(view);
		if (tintList != null) {
			tintInfo.mHasTintList = true;
			tintInfo.mTintList = tintList;
		}

		PorterDuff.Mode mode = ViewCompat.getBackgroundTintMode(view);
		if (mode != null) {
			tintInfo.mHasTintMode = true;
			tintInfo.mTintMode = mode;
		}

		if (tintInfo.mHasTintList || tintInfo.mHasTintMode) {
			RewardedAd2
				.applyDrawableTint(background, tintInfo, view.getDrawableState());
			return true;
		} else {
			return false;
		}
	}
}
