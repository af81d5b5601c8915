/*
 * Background view painting a top-to-bottom gradient between two colors, or plain black in full
 * black mode. Colors come from attributes: a missing start color falls back to the theme's dark
 * primary, and a missing end color is the start color darkened by gradientFactor. reloadColors
 * recomputes both from the current theme and reapplies the background.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hv.galsarel.R;
import com.hv.galsarel.helpers.SystemCompat;

import app.cover.ColorUtils;

import app.theme.ThemeHelper;

public class GradientView extends View {

    private float darkenRatio = 0.5f;
    private int startColor = 0;
    private int endColor = 0;

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.GradientView);
            // Zero means unset here, so a transparent color given as an attribute is replaced by
            // the fallback.
            startColor = typedArray.getColor(R.styleable.GradientView_primaryColor, 0);
            endColor = typedArray.getColor(R.styleable.GradientView_secondaryColor, 0);
            darkenRatio = typedArray.getFloat(R.styleable.GradientView_gradientFactor, 0.5f);
            typedArray.recycle();
        }

        if (startColor == 0) {
            startColor = ContextCompat.getColor(getContext(), ThemeHelper.getThemeResourceId(getContext(), R.attr.theme_primary_dark));
        }

        if (endColor == 0) {
            endColor = ColorUtils.darken(startColor, darkenRatio);
        }

        // Full black mode ignores both colors and uses a solid black drawable instead of the
        // gradient.
        SystemCompat.setBackground(this, ThemeHelper.isFullBlackMode(getContext()) ? new ColorDrawable(Color.BLACK) : new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor}));
    }

    public void reloadColors() {
        startColor = ContextCompat.getColor(getContext(), ThemeHelper.getThemeResourceId(getContext(), R.attr.theme_primary_dark));
        endColor = ColorUtils.darken(startColor, darkenRatio);
        // Null attributes skip the attribute read, so the colors just computed are kept unless
        // either is zero, and the darkenRatio from the layout stays in use.
        applyAttributes(null);
    }
}
