package com.hv.galsarel.activities.settings;

import settingsfragments.SettingsNotificationsFragment;

import screen.ActivityInfo;
import screen.BaseReportActivity;

import fragment.ReportDataSource;

/**
 * Settings screen backed by a new SettingsNotificationsFragment; it has no static launcher of its
 * own.
 */
@ActivityInfo(simpleActivityName = "Settings AA")
public class SettingsNotificationsActivity extends BaseReportActivity {

    @Override
    public ReportDataSource createDataSource() {
        return new SettingsNotificationsFragment();
    }
}
