/*
 * An image view that shows a fixed icon tinted with the theme's icon tint colour, applied once
 * when the view is constructed.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.theme.ThemeHelper;
import com.hv.galsarel.R;

public class ThemedImageView extends androidx.appcompat.widget.AppCompatImageView {

    public ThemedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme(context);
    }

    private void applyTheme(Context context) {
        ThemeHelper.getThemeMode(context);

        // Yields a colour resource id rather than a colour value, and ContextCompat.getColor turns
        // it into the actual colour.
        int color = ThemeHelper.getThemeResourceId(context, R.attr.theme_icon_tint_color);
        Drawable drawable = ThemeHelper.getTintedDrawable(context, R.drawable.ic_themed_image, ContextCompat.getColor(context, color));
        setImageDrawable(drawable);
    }
}
