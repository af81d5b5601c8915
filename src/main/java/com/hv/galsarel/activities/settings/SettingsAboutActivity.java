package com.hv.galsarel.activities.settings;

import settingsfragments.SettingsAboutFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import fragment.ReportDataSource;

/**
 * Settings screen backed by a new SettingsAboutFragment; it has no static launcher of its own.
 */
@ActivityName(simpleActivityName = "Settings About")
public class SettingsAboutActivity extends BaseReportActivity {

    @Override
    public ReportDataSource createDataSource() {
        return new SettingsAboutFragment();
    }
}
