/*
 * Tests the now-playing screen against a stub API server. The sleep button brings up the
 * sleep-timer list and the equalizer button finishes the screen. With a station playing in
 * PlayerService, the title view shows the full song title and the play button stops playback. The
 * Playing helpers start the station through a service controller and poll until a condition holds.
 */
package com.hv.galsarel.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.hv.galsarel.services.PlayerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import app.player3.TrackTitle;
import testsupport.Playing;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void sleepButtonOffersTheTimesAndCloseLeavesNowPlaying() {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();

        activity.findViewById(com.hv.galsarel.base.R.id.sleep_button).performClick();
        // The sleep list is shown as a fragment, so idling lets its transaction run before the
        // lookup by tag.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("sleep_timer_list"));

        activity.findViewById(com.hv.galsarel.base.R.id.equalizer_button).performClick();
        // isFinishing turns true once the activity has called finish, which is what this click is
        // checked for.
        assertTrue(activity.isFinishing());
    }

    /** The mini player opens this screen with a plain intent (MiniPlayerPresenterTest). */
    @Test
    public void nowPlayingShowsThePlayingSongAndItsStopButtonStopsTheStation() throws Exception {
        // The controller is kept because the later waits take it along with the condition they
        // poll.
        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        PlayerService service = controller.get();
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();

        // Now playing shows the whole ICY title, "Artist - Title".
        Playing.untilSongShown(controller, activity.findViewById(com.hv.galsarel.base.R.id.title_text), TrackTitle::getRawTitle);

        // With a station playing, play_button acts as stop.
        activity.findViewById(com.hv.galsarel.base.R.id.play_button).performClick();
        // Stopping completes later, so the test polls until the service no longer reports playing
        // before asserting it.
        Playing.until(controller, () -> !service.isPlaying());
        assertFalse(service.isPlaying());
    }
}
