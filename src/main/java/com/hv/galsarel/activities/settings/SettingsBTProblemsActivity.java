/*
 * Opens the Bluetooth problems screen. A static launch helper builds an explicit Intent from any
 * Context, and the createDataSource override supplies the screen's fragment.
 */
package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.Intent;

import settings.BluetoothProblemsFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import app.fragments.BaseFragment;

/**
 * Settings screen backed by a new BluetoothProblemsFragment each time createDataSource runs.
 */
@ActivityName(simpleActivityName = "Settings BT Problems")
public class SettingsBTProblemsActivity extends BaseReportActivity {

    @Override
    public BaseFragment createDataSource() {
        return new BluetoothProblemsFragment();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingsBTProblemsActivity.class));
    }
}
