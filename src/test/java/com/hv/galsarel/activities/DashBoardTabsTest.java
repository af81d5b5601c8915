/*
 * Robolectric test that opens the dashboard with a stub API server in place, taps the favourites
 * tab, and checks which fragment is selected and which tab frames show.
 */
package com.hv.galsarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.picker.FavouritesFragment;
import app.stack.FrameIds;
import testsupport.AppStart;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class DashBoardTabsTest {

    /**
     * JUnit applies this rule around each test, so every test here runs with the server that
     * ServerRule sets up.
     */
    @Rule
    public final ServerRule api = new ServerRule();

    /** The launcher hands over to the dashboard; tapping the favourites tab shows the favourites grid. */
    @Test
    public void favouritesTabShowsFavouritesGrid() {
        DashBoardActivity dash = AppStart.dashboard();
        dash.findViewById(com.hv.galsarel.base.R.id.nav_4).performClick();
        // The tab click may queue work on the main looper, so idling runs everything queued before
        // the assertions read the screen.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dash.getSelectedFragment() instanceof FavouritesFragment);
        // Showing the tab means its frame FRAME_F6 is visible while FRAME_F5 is GONE, not only
        // that the selected fragment changed.
        assertEquals(View.VISIBLE, dash.findViewById(FrameIds.FRAME_F6).getVisibility());
        assertEquals(View.GONE, dash.findViewById(FrameIds.FRAME_F5).getVisibility());
    }
}
