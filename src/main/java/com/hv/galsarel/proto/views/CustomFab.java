/*
 * Image view showing the add icon on a background chosen from the theme mode. THEME_BG_BLACK
 * selects the black variant and every other mode selects the standard one. updateBackground can be
 * called again after the theme changes.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.theme.ThemeHelper;
import com.hv.galsarel.R;
import com.hv.galsarel.proto.prefs.PrefKeys;

public class CustomFab extends AppCompatImageView {

    public CustomFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_fab_add));
        updateBackground(context);
    }

    public void updateBackground(Context context) {
        if (ThemeHelper.getThemeMode(context) != PrefKeys.THEME_BG_BLACK) {
            setBackgroundResource(R.drawable.custom_fab_bg);
        } else {
            setBackgroundResource(R.drawable.custom_fab_bg_black);
        }
    }
}
