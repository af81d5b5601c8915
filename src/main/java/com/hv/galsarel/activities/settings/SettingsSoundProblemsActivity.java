/*
 * Opens the advanced sound settings: createDataSource hands BaseReportActivity a new
 * AdvancedSettingsFragment2 on each call, and start launches the screen.
 */
package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.Intent;

import settings.AdvancedSettingsFragment2;
import app.annotations.ActivityName;
import app.fragments.BaseFragment;
import base.BaseReportActivity;

/**
 * Host of AdvancedSettingsFragment2, the advanced sound settings.
 */
@ActivityName(simpleActivityName = "Settings Sound Problems")
public class SettingsSoundProblemsActivity extends BaseReportActivity {

    @Override
    public BaseFragment createDataSource() {
        return new AdvancedSettingsFragment2();
    }

    /**
     * The intent names only the class and carries no extras, since the screen needs no input.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsSoundProblemsActivity.class));
    }
}
