package com.hv.galsarel.activities.settings;

import settings.AboutFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import app.fragments.BaseFragment;

/**
 * Settings screen backed by a new AboutFragment; it has no static launcher of its own.
 */
@ActivityName(simpleActivityName = "Settings About")
public class SettingsAboutActivity extends BaseReportActivity {

    @Override
    public BaseFragment createDataSource() {
        return new AboutFragment();
    }
}
