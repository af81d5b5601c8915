/*
 * Bottom navigation bar that colours its icons and labels from the saved theme preference and the
 * current light or dark mode. Every constructor applies the colours once. updateColors is public,
 * so it can be called again after the theme changes.
 */
package com.hv.galsarel.proto;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hv.galsarel.R;
import app.theme.ThemeHelper;
import com.hv.galsarel.proto.prefs.PrefKeys;
import com.hv.galsarel.proto.prefs.Prefs;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
        init(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        updateColors(context);
    }

    public void updateColors(Context context) {
        // Reads the stored theme number, falling back to PrefKeys.THEME_DEFAULT when none is
        // saved.
        int theme   = Prefs.getInstance(context).getInt("theme", PrefKeys.THEME_DEFAULT);

        int color   = ThemeHelper.getThemeColor(context, R.attr.colorPrimary);

        // Baseline for unchecked items: mid grey in dark mode, black otherwise. The checked colour
        // starts as the theme's colorPrimary.
        int default_color = ThemeHelper.isDarkTheme(context) ? 0xff666666 : Color.BLACK;
        switch (theme) {
            case PrefKeys.THEME_GREY:
            case PrefKeys.THEME_DARK_GREY:
            case PrefKeys.THEME_BLACK:
                // For grey-family themes, checked items become white on dark or near-black on
                // light, and unchecked items use colorPrimaryDark on light.
                default_color = ThemeHelper.isDarkTheme(context) ? 0xff666666 : ThemeHelper.getThemeColor(context, R.attr.colorPrimaryDark);
                color = ThemeHelper.isDarkTheme(context) ? Color.WHITE : 0xff222222;
                break;
            // Blue-grey lightens unchecked items only in light mode and changes the checked colour
            // only in dark mode.
            case PrefKeys.THEME_BLUE_GREY:
                if (!ThemeHelper.isDarkTheme(context)) {
                    default_color = 0xff999999;
                } else {
                    color   = ContextCompat.getColor(context, R.color.blue_highlight);
                }
                break;
            default:
                break;
        }

        // Applies to every theme value numerically from THEME_GREY through THEME_BLACK. In light
        // mode, THEME_GREY and THEME_BLACK therefore end with 0xff888888, not the colorPrimaryDark
        // set above.
        if(!ThemeHelper.isDarkTheme(context) && (theme >= PrefKeys.THEME_GREY && theme <= PrefKeys.THEME_BLACK)) {
            default_color = 0xff888888;
        }

        // A negated attribute matches states without it, and the first matching entry wins, so
        // unchecked items take default_color and checked items take color.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked}, // unchecked
                new int[] {android.R.attr.state_checked}, // checked
        };

        int[] colors = new int[] {
                default_color,
                color
        };

        // The same list tints both icons and labels.
        ColorStateList list = new ColorStateList(states, colors);
        setItemIconTintList(list);
        setItemTextColor(list);
    }
}
