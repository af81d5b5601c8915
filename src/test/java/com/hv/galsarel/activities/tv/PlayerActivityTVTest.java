package com.hv.galsarel.activities.tv;

import static org.junit.Assert.assertEquals;

import com.hv.galsarel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fragments2.QueueFragment;

/** The TV player's Back is in DashBoardActivityTVTest, where a recommendation's link opens the player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTVTest {

    @Test
    public void theTvQueueShowsThePlayQueue() {
        QueueActivityTV activity = Robolectric.buildActivity(QueueActivityTV.class).setup().get();

        assertEquals(QueueFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment).getClass());
    }
}
