package com.hv.galsarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.picker.FavouritesFragment;
import app.stack.FrameIds;
import testsupport.Waits;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class DashBoardTabsTest {

    @Rule
    public final ServerRule api = new ServerRule();

    /** The launcher hands over to the dashboard; tapping the favourites tab shows the favourites grid. */
    @Test
    public void favouritesTabShowsFavouritesGrid() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launch).setup();
        // The config load runs on a worker thread: wait for the hand-over in real time.
        Waits.waitFor(() -> Shadows.shadowOf(start.get()).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(start.get()).getNextStartedActivity();
        assertNotNull(next);

        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, next).setup().get();
        dash.findViewById(com.hv.galsarel.base.R.id.nav_4).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dash.getSelectedFragment() instanceof FavouritesFragment);
        assertEquals(View.VISIBLE, dash.findViewById(FrameIds.FRAME_F6).getVisibility());
        assertEquals(View.GONE, dash.findViewById(FrameIds.FRAME_F5).getVisibility());
    }
}
