/*
 * Opens the alarm settings screen. A static launch helper builds an explicit Intent from any
 * Context, and the createDataSource override supplies the screen's fragment.
 */
package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.Intent;

import settings.AlarmProblemsFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import app.fragments.BaseFragment;

/**
 * Settings screen backed by a new AlarmProblemsFragment each time createDataSource runs.
 */
@ActivityName(simpleActivityName = "Settings Alarms")
public class SettingsAlarmsActivity extends BaseReportActivity {

    @Override
    public BaseFragment createDataSource() {
        return new AlarmProblemsFragment();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingsAlarmsActivity.class));
    }
}
