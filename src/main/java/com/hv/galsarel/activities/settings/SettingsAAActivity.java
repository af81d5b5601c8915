package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.Intent;

import settingsfragments.SettingsAAFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import fragment.ReportDataSource;

/**
 * Settings screen backed by a new SettingsAAFragment each time createDataSource runs.
 */
@ActivityName(simpleActivityName = "Settings AA")
public class SettingsAAActivity extends BaseReportActivity {

    @Override
    public ReportDataSource createDataSource() {
        return new SettingsAAFragment();
    }

    /**
     * Plain launch with no extras, because the screen reads no input from its Intent.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingsAAActivity.class));
    }
}
