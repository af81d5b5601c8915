/*
 * Plays harbour-jazz from the stub server, picks the first sleep-timer choice on the player
 * screen, and advances the main looper's clock. Playback must still run at 14 minutes and must
 * stop once the clock passes 15 minutes.
 */
package app.sleep;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.hv.galsarel.activities.PlayerActivity;
import com.hv.galsarel.services.PlayerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.TimeUnit;

import testsupport.Playing;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void theChosenSleepTimeStopsPlaybackWhenItEnds() throws Exception {
        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        PlayerService service = controller.get();
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();

        // The first time offered, 15 minutes.
        activity.onChoiceSelected(0, null);
        // 14 minutes is still one minute short of the 15-minute timer.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(14, TimeUnit.MINUTES);
        assertTrue(service.isPlaying());

        // 14 min + 61 s = 15 min 1 s, just past the timer's end.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        // Polls because the stop is not required to have finished by the time the looper has been
        // advanced.
        Playing.until(controller, () -> !service.isPlaying());
        assertFalse(service.isPlaying());
    }
}
