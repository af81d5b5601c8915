/*
 * TextView that tints its compound drawables with one colour and, in the same call, sets its
 * background to the resource named by the theme attribute theme_default_click_bg.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.appcompat.widget.AppCompatTextView;

import com.hv.galsarel.base.R;

import app.theme.ThemeHelper;

public class TintedTextView extends AppCompatTextView
{

	protected TintedTextView(Context context){
		super(context);
	}

	public void setTintColor(int color)
	{
		// ColorStateList.valueOf gives the same colour for every state.
		setSupportCompoundDrawablesTintList(ColorStateList.valueOf(color));
		setBackgroundResource(ThemeHelper.getThemeResourceId(getContext(), R.attr.theme_default_click_bg));
	}
}
