/*
 * Static helpers that resolve a theme attribute to a colour or a ColorStateList and derive a
 * disabled colour from it.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.TintTypedArray;

import androidx.core.graphics.ColorUtils;

public class TintColors {

	private static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();
	final static int[] disabledStateSet = {-android.R.attr.state_enabled};
	final static int[] focusedStateSet = {android.R.attr.state_focused};
	final static int[] activatedStateSet = {android.R.attr.state_activated};
	final static int[] pressedStateSet = {android.R.attr.state_pressed};
	final static int[] checkedStateSet = {android.R.attr.state_checked};
	final static int[] selectedStateSet = {android.R.attr.state_selected};
	final static int[] unpressedUnfocusedStateSet = {-android.R.attr.state_pressed,-android.R.attr.state_focused};


	final static int[] emptyStateSet = new int[0];
	/**
	 * One shared array holds the single attribute being resolved, so no array is allocated per
	 * lookup.
	 */
	private static final int[] singleStateBuffer = new int[1];

	/**
	 * color is passed on as a theme attribute, not a colour value. A stateful list yields its
	 * disabled-state colour, falling back to its default colour; otherwise the theme's
	 * disabledAlpha scales the alpha of the resolved colour.
	 */
	public static int getDisabledColor(@NonNull final Context context, int color) {
		ColorStateList base = getColorStateList(context, color);

		if (base != null && base.isStateful()) {
			return base.getColorForState(disabledStateSet, base.getDefaultColor());
		} else {
			TypedValue value = getTypedValue();
			context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, value, true);
			return modulateAlpha(context, color, value.getFloat());
		}
	}

	static int modulateAlpha(@NonNull Context context, int baseColorResId,
							 float alphaMod) {
		int   color     = getThemeColor(context, baseColorResId);
		// Example: alpha 255 with a modulation of 0.5 gives Math.round(127.5) = 128, and the RGB
		// channels stay unchanged.
		int   alpha     = Math.round(Color.alpha(color) * alphaMod);
		return ColorUtils.setAlphaComponent(color, alpha);
	}

	public static int getThemeColor(@NonNull Context context, int attr) {
		singleStateBuffer[0] = attr;
		TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, null, singleStateBuffer);
		try {
			// Returns 0 when the attribute does not resolve to a colour.
			return a.getColor(0, 0);
		} finally {
			a.recycle();
		}
	}

	@Nullable
	public static ColorStateList getColorStateList(@NonNull Context context, int attr) {
		singleStateBuffer[0] = attr;
		TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, null, singleStateBuffer);
		try {
			return a.getColorStateList(0);
		} finally {
			a.recycle();
		}
	}

	/**
	 * Keeps one TypedValue per thread, created on first use and reused by later calls.
	 */
	private static TypedValue getTypedValue() {
		TypedValue tv = typedValueHolder.get();
		if (tv == null) {
			tv = new TypedValue();
			typedValueHolder.set(tv);
		}
		return tv;
	}
}
