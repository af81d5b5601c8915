package com.hv.galsarel.activities.settings;

import fragments.BaseFragment;

import baseui.ActivityInfo;

import baseui.BaseActivity;

import settings.SettingsSupportFragment;

@ActivityInfo(simpleActivityName = "Settings Support")
public class SettingsSupportActivity extends BaseActivity {
    @Override
    public BaseFragment createFragment() {
        // Builds a new fragment on every call; no instance is cached here.
        return new SettingsSupportFragment();
    }
}
