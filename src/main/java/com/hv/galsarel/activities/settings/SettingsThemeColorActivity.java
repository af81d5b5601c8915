/*
 * Opens the theme and colour settings: createDataSource hands BaseReportActivity a new
 * ThemeSettingsFragment on each call, and start launches the screen.
 */
package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.Intent;

import settings.ThemeSettingsFragment;
import app.annotations.ActivityName;
import app.fragments.BaseFragment;
import base.BaseReportActivity;

/**
 * Host of ThemeSettingsFragment, the theme and colour picker.
 */
@ActivityName(simpleActivityName = "Settings Theme Color")
public class SettingsThemeColorActivity extends BaseReportActivity {

    @Override
    public BaseFragment createDataSource() {
        return new ThemeSettingsFragment();
    }

    /**
     * The intent carries no extras, because the fragment needs no input to show the picker.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsThemeColorActivity.class));
    }
}
