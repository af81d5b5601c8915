/*
 * Opens SearchPickerFragment inside the dashboard with a callback that records the picked station.
 * It then searches for "samba" and taps the matching result row. Background search work and the
 * main looper are both advanced by hand, and bounded polls wait first for the row and then for the
 * callback.
 */
package com.hv.galsarel.fragments.search;

import static org.junit.Assert.assertEquals;
import static testsupport.Views.findText;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.search.SearchListFragmentTest;
import app.storage.Station;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class SearchPickerFragmentTest {

    @Rule
    public final ServerRule api = new ServerRule();

    /** The picker (alarms, reminders) hands the tapped station to its caller instead of playing it. */
    @Test
    public void pickedStationGoesToTheCaller() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, new Intent()).setup().get();
        AtomicReference<Station> picked = new AtomicReference<>();
        // The callback keeps only the station; the source argument is ignored.
        SearchPickerFragment picker = SearchPickerFragment.Companion.newInstance((station, source) -> picked.set(station));
        dash.addFragment(null, picker);
        // idle(5) advances the looper by 500 ms in five 100 ms steps, so the fragment's view
        // exists before it is used.
        idle(5);

        EditText field = picker.getView().findViewById(R.id.searchEditInline);
        field.setText("samba");
        // Calls the editor action directly, as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View row = null;
        // Up to 100 rounds, each letting background search work finish before looking for the
        // result text.
        for (int i = 0; i < 100 && row == null; i++) {
            SearchListFragmentTest.waitForBackground();
            row = findText(picker.getView(), "Samba Sul");
        }
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // At most 50 steps of 100 ms, so up to 5 seconds of simulated time for the callback to
        // fire.
        for (int i = 0; i < 50 && picked.get() == null; i++) idle(1);

        assertEquals("Samba Sul", picked.get().name);
    }

    /**
     * Advances the main looper in 100 ms slices; with steps 0 it does nothing.
     */
    private static void idle(int steps) {
        for (int i = 0; i < steps; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }
}
