/*
 * Opens the Bluetooth settings screen. A static launch helper builds an explicit Intent from any
 * Context, and the createDataSource override supplies the screen's fragment.
 */
package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.Intent;

import settings.BluetoothSettingsFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import app.fragments.BaseFragment;

/**
 * Settings screen backed by a new BluetoothSettingsFragment each time createDataSource runs.
 */
@ActivityName(simpleActivityName = "Settings Bluetooth")
public class SettingsBluetoothActivity extends BaseReportActivity {

    @Override
    public BaseFragment createDataSource() {
        return new BluetoothSettingsFragment();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingsBluetoothActivity.class));
    }
}
