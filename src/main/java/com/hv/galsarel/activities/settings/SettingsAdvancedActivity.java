package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.Intent;

import settingsfragments.SettingsAdvancedFragment;

import screen.ActivityInfo;
import screen.BaseReportActivity;

import fragment.ReportDataSource;

/**
 * Settings screen backed by a new SettingsAdvancedFragment each time createDataSource runs.
 */
@ActivityInfo(simpleActivityName = "Settings Advanced")
public class SettingsAdvancedActivity extends BaseReportActivity {

    @Override
    public ReportDataSource createDataSource() {
        return new SettingsAdvancedFragment();
    }

    /**
     * Plain launch with no extras, because the screen reads no input from its Intent.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingsAdvancedActivity.class));
    }
}
