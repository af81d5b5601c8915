package com.hv.galsarel.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void sleepButtonOffersTheTimesAndCloseLeavesNowPlaying() {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();

        activity.findViewById(com.hv.galsarel.base.R.id.sleep_button).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("sleep_timer_list"));

        activity.findViewById(com.hv.galsarel.base.R.id.equalizer_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
