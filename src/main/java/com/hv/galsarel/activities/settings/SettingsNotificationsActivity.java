package com.hv.galsarel.activities.settings;

import settingsfragments.SettingsNotificationsFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import fragment.ReportDataSource;

/**
 * Settings screen backed by a new SettingsNotificationsFragment; it has no static launcher of its
 * own.
 */
@ActivityName(simpleActivityName = "Settings AA")
public class SettingsNotificationsActivity extends BaseReportActivity {

    @Override
    public ReportDataSource createDataSource() {
        return new SettingsNotificationsFragment();
    }
}
