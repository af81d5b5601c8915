package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.Intent;

import settingsfragments.SettingsBTProblemsFragment;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import fragment.ReportDataSource;

/**
 * Settings screen backed by a new SettingsBTProblemsFragment each time createDataSource runs.
 */
@ActivityName(simpleActivityName = "Settings BT Problems")
public class SettingsBTProblemsActivity extends BaseReportActivity {

    @Override
    public ReportDataSource createDataSource() {
        return new SettingsBTProblemsFragment();
    }

    /**
     * Plain launch with no extras, because the screen reads no input from its Intent.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingsBTProblemsActivity.class));
    }
}
