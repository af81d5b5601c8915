/*
 * View whose background colour follows the saved "theme_bg" preference. Every constructor applies
 * it immediately, and refresh re-applies it using the view's own context.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.prefs.Prefs;

public class DrawerRightBorder extends View {

    public DrawerRightBorder(Context context) {
        super(context);
        updateBackground(context);
    }

    public DrawerRightBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBackground(context);
    }

    public DrawerRightBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateBackground(context);
    }

    public DrawerRightBorder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        updateBackground(context);
    }

    /**
     * Call after the preference changes, since the colour is otherwise only set during
     * construction.
     */
    public void refresh() {
        updateBackground(getContext());
    }

    public void updateBackground(Context context) {
        // An unset preference reads as 2, which falls through to the dark colour.
        int theme_bg         = Prefs.getInstance(context).getInt("theme_bg", 2);

        if (theme_bg == 1) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.theme_bg_paper_color));
        } else if (theme_bg == 3) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.theme_bg_linen_color));
        } else if (theme_bg == 4) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.theme_bg_gray_color));
        } else {
            setBackgroundColor(ContextCompat.getColor(context, R.color.theme_bg_dark_color));
        }
    }
}
