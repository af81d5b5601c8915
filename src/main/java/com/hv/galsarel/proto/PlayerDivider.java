/*
 * Thin divider whose color follows the theme mode: the black-background mode gets its own color
 * and every other mode gets the default. It colors itself once when constructed.
 */
package com.hv.galsarel.proto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.theme.ThemeHelper;
import com.hv.galsarel.R;
import com.hv.galsarel.proto.prefs.PrefKeys;

public class PlayerDivider extends View {

    public PlayerDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        updateBackground(context);
    }

    /**
     * Nothing calls this automatically after a theme change, so the owner must call it again to
     * recolor the divider.
     */
    public void updateBackground(Context context) {
        int theme = ThemeHelper.getThemeMode(context);
        switch (theme) {
            case PrefKeys.THEME_BG_BLACK:
                setBackgroundColor(ContextCompat.getColor(context, R.color.player_divider_black));
                break;
            default:
                setBackgroundColor(ContextCompat.getColor(context, R.color.player_divider));
        }
    }
}
