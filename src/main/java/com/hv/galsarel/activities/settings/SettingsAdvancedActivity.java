/*
 * Opens the advanced settings screen. A static launch helper builds an explicit Intent from any
 * Context, and the createDataSource override supplies the screen's fragment.
 */
package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.Intent;

import settings.AdvancedSettingsFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import app.fragments.BaseFragment;

/**
 * Settings screen backed by a new AdvancedSettingsFragment each time createDataSource runs.
 */
@ActivityName(simpleActivityName = "Settings Advanced")
public class SettingsAdvancedActivity extends BaseReportActivity {

    @Override
    public BaseFragment createDataSource() {
        return new AdvancedSettingsFragment();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingsAdvancedActivity.class));
    }
}
