/*
 * View filled with the theme's divider color; refresh reapplies it from the current context after
 * a theme change.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.theme.ThemeHelper;

public class ExploreLineDivider extends View {

    public ExploreLineDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyThemeColor(context);
    }

    public void refresh() {
        applyThemeColor(getContext());
    }

    public void applyThemeColor(Context context) {
        setBackgroundColor(ThemeHelper.getDividerColor(context));
    }
}
