/*
 * Plugs a SupportSettingsFragment into the BaseReportActivity base class through the
 * createDataSource override.
 */
package com.hv.galsarel.activities.settings;

import app.fragments.BaseFragment;

import app.annotations.ActivityName;

import base.BaseReportActivity;

import settings.SupportSettingsFragment;

@ActivityName(simpleActivityName = "Settings Support")
public class SettingsSupportActivity extends BaseReportActivity {
    @Override
    public BaseFragment createDataSource() {
        // A new fragment instance is built on every call; none is cached.
        return new SupportSettingsFragment();
    }
}
