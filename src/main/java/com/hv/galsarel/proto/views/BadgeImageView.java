package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.theme.ThemeHelper;

import com.hv.galsarel.R;

/**
 * An icon with a badge, tinted in the theme's accent when ThemeHelper themes the views tagged
 * "tag_theme_icon_badge".
 */
public class BadgeImageView extends AppCompatImageView {

    public BadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyTheme() {
        ImageViewCompat.setImageTintList(this,
                ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(getContext(), R.attr.theme_primary_accent)));
    }
}
