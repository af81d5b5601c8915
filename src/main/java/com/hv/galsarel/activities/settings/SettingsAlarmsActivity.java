package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.Intent;

import settingsfragments.SettingsAlarmsFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import fragment.ReportDataSource;

/**
 * Settings screen backed by a new SettingsAlarmsFragment each time createDataSource runs.
 */
@ActivityName(simpleActivityName = "Settings Alarms")
public class SettingsAlarmsActivity extends BaseReportActivity {

    @Override
    public ReportDataSource createDataSource() {
        return new SettingsAlarmsFragment();
    }

    /**
     * Plain launch with no extras, because the screen reads no input from its Intent.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingsAlarmsActivity.class));
    }
}
