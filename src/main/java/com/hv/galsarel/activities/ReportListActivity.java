/*
 * Shows the report list for one Station carried in the launching intent, with bottom navigation
 * hidden. start writes the station into the intent, and onCreate reads it back before the base
 * class runs. createDataSource returns a new ReportListFragment on each call, and getStation
 * exposes the station read from the intent.
 */
package com.hv.galsarel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.fragments2.ReportListFragment;

import com.hv.galsarel.proto.data.BaseEntry;

import app.storage.Station;

import app.annotations.ActivityName;

import base.BaseReportActivity;


@ActivityName(simpleActivityName = "Report")
public class ReportListActivity extends BaseReportActivity {

    private Station report;

    public static void start(Context context, Station report) {
        // The station must be non-null; a null one makes saveToIntent throw a
        // NullPointerException.
        context.startActivity(report.saveToIntent(new Intent(context, ReportListActivity.class)));
    }

    @Override
    public int getTabId() {
        return 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so getStation() already has a value during base class setup.
        // It stays null when there is no intent.
        if (getIntent() != null) {
            report = BaseEntry.fromIntent(getIntent(), Station.class);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public ReportListFragment createDataSource() {
        // Returns a new fragment on every call; the base class decides when to call it.
        return new ReportListFragment();
    }

    @Override
    public boolean isBottomNavVisible() {
        return false;
    }

    public Station getStation() {
        return report;
    }
}
