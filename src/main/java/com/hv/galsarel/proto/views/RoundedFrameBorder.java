/*
 * Shows only a rounded border drawable tinted with the theme's colorPrimary, and sets it once at
 * construction.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hv.galsarel.R;

import app.theme.ThemeHelper;

public class RoundedFrameBorder extends View {

    public RoundedFrameBorder(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyBorderDrawable(context);
    }

    private void applyBorderDrawable(Context context) {
        // mutate() gives this view its own drawable state, so the color filter does not spread to
        // other users of the same resource. SRC_ATOP recolors the drawn pixels and keeps their
        // alpha.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bg_frame_rounded_border).mutate();
        drawable.setColorFilter(ThemeHelper.getAttrColor(context, R.attr.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        setBackground(drawable);
    }
}
