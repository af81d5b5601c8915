/*
 * Checks that the TV queue screen, with nothing queued, falls back to listing the favourites, by
 * storing a favourite and waiting until its name appears anywhere in the window.
 */
package com.hv.galsarel.activities.tv;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import testsupport.Waits;

/** The TV player's Back is in DashBoardActivityTVTest, where a recommendation's link opens the player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTVTest {

    @Test
    public void theTvQueueListsTheFavouritesWhenNothingElseIsQueued() {
        TvTestSupport.addFavourite("harbour-jazz", "Harbour Jazz");

        QueueActivityTV activity = Robolectric.buildActivity(QueueActivityTV.class).setup().get();

        ArrayList<View> shown = new ArrayList<>();
        // Each poll searches the whole window for views showing the station name and ends once one
        // is found; if none ever appears, the wait does not succeed.
        Waits.waitFor(() -> {
            activity.getWindow().getDecorView().findViewsWithText(shown, "Harbour Jazz", View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
    }
}
