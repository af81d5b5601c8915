package com.hv.galsarel.activities.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hv.galsarel.R;
import com.hv.galsarel.fragments.PlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fragments2.QueueFragment;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTVTest {

    @Test
    public void backOnTheTvPlayerClosesIt() {
        PlayerActivityTV activity = Robolectric.buildActivity(PlayerActivityTV.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("player") instanceof PlayerFragment);

        activity.getOnBackPressedDispatcher().onBackPressed();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTvQueueShowsThePlayQueue() {
        QueueActivityTV activity = Robolectric.buildActivity(QueueActivityTV.class).setup().get();

        assertEquals(QueueFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment).getClass());
    }
}
