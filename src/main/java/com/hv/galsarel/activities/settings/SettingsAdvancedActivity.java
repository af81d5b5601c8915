package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.Intent;

import settingsfragments.SettingsAdvancedFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import fragment.ReportDataSource;

/**
 * Settings screen backed by a new SettingsAdvancedFragment each time createDataSource runs.
 */
@ActivityName(simpleActivityName = "Settings Advanced")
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
