/*
 * Checks that the report list screen, started for a station, hosts ReportListFragment and fills
 * its list.
 */
package com.hv.galsarel.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fragments2.ReportListFragment;
import app.storage.Station;

@RunWith(RobolectricTestRunner.class)
public class ReportListActivityTest {

    /** The report screen for a station lists its report rows. */
    @Test
    public void reportListShowsTheStationsRows() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        Station station = new Station();
        station.uri = "galsarel:1";
        station.name = "Test FM";
        // ReportListActivity.start builds the intent that carries the station, and the context's
        // shadow captures it for the build below.
        ReportListActivity.start(context, station);
        Intent intent = shadowOf(context).getNextStartedActivity();
        ReportListActivity screen = Robolectric.buildActivity(ReportListActivity.class, intent).setup().get();

        assertTrue(screen.getSupportFragmentManager().findFragmentById(com.hv.galsarel.R.id.fragment_container) instanceof ReportListFragment);
        RecyclerView rows = screen.findViewById(com.hv.galsarel.R.id.recycler);
        // Only a lower bound of 10 rows is checked, so any larger count passes as well.
        assertTrue(rows.getAdapter().getItemCount() >= 10);
    }
}
