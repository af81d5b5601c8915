/*
 * A plain view whose background is the theme's divider colour, set at construction;
 * applyBackground is public, so it can be called again to re-read the colour.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.theme.ThemeHelper;

public class ThemeGrayDivider1px extends View {

    public ThemeGrayDivider1px(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        applyBackground();
    }

    public void applyBackground() {
        setBackgroundColor(ThemeHelper.getDividerColor(getContext()));
    }
}
