package com.hv.galsarel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import b8.DefaultReportDataSource;

import com.hv.galsarel.proto.data.BaseModel;

import app.storage.Station;

import app.annotations.ActivityName;

import base.BaseReportActivity;

import w9.ReportDataSource;

@ActivityName(simpleActivityName = "Report")
public class ReportListActivity extends BaseReportActivity {

    private Station report;

    /**
     * report must not be null; its data travels in the intent extras and is read back in onCreate.
     */
    public static void start(Context context, Station report) {
        context.startActivity(report.saveToIntent(new Intent(context, ReportListActivity.class)));
    }

    @Override
    public int getTabId() {
        return 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so getReport() already has a value during base class setup.
        // It stays null when there is no intent.
        if (getIntent() != null) {
            report = BaseModel.fromIntent(getIntent(), Station.class);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public ReportDataSource createDataSource() {
        return new DefaultReportDataSource();
    }

    @Override
    public boolean isBottomNavVisible() {
        return false;
    }

    public Station getReport() {
        return report;
    }
}
