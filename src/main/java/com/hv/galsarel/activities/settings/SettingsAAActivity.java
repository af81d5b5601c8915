/*
 * Opens a settings screen whose content is the AaProblemsFragment returned by the createDataSource
 * override. The static launch helper starts it from any Context with a bare explicit Intent.
 */
package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.Intent;

import settings.AaProblemsFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import app.fragments.BaseFragment;

/**
 * Settings screen backed by a new AaProblemsFragment each time createDataSource runs.
 */
@ActivityName(simpleActivityName = "Settings AA")
public class SettingsAAActivity extends BaseReportActivity {

    @Override
    public BaseFragment createDataSource() {
        return new AaProblemsFragment();
    }

    public static void launch(Context context) {
        // No extras or flags are added to this Intent.
        context.startActivity(new Intent(context, SettingsAAActivity.class));
    }
}
