package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.Intent;

import settingsfragments.SettingsBatteryFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import fragment.ReportDataSource;

/**
 * Settings screen backed by a new SettingsBatteryFragment each time createDataSource runs.
 */
@ActivityName(simpleActivityName = "Settings Battery")
public class SettingsBatteryActivity extends BaseReportActivity {

    @Override
    public ReportDataSource createDataSource() {
        return new SettingsBatteryFragment();
    }

    /**
     * Plain launch with no extras, because the screen reads no input from its Intent.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingsBatteryActivity.class));
    }
}
