package com.hv.galsarel.activities.settings;

import settings.PushNotificationsFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import app.fragments.BaseFragment;

/**
 * Settings screen backed by a new PushNotificationsFragment; it has no static launcher of its
 * own.
 */
@ActivityName(simpleActivityName = "Settings AA")
public class SettingsNotificationsActivity extends BaseReportActivity {

    @Override
    public BaseFragment createDataSource() {
        return new PushNotificationsFragment();
    }
}
