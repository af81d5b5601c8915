package com.hv.galsarel.activities.settings;

import fragments.BaseFragment;

import app.annotations.ActivityName;

import com.hv.galsarel.proto.ActivityThemed;

import settings.SettingsSupportFragment;

@ActivityName(simpleActivityName = "Settings Support")
public class SettingsSupportActivity extends ActivityThemed {
    @Override
    public BaseFragment createFragment() {
        // Builds a new fragment on every call; no instance is cached here.
        return new SettingsSupportFragment();
    }
}
