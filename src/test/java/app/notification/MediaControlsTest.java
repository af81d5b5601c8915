/*
 * Checks three ways the player service reacts to controls from outside the app's screens. Each
 * test starts a station through Playing.station and keeps the ServerRule active for its duration.
 * It then either calls the media session callback's onStop directly, replays the saved intent of
 * the notification's stop action into the service, or sends the favourite-song action once that
 * action exists. Playing.until then drives the service until the expected state holds: playback
 * stopped, or the favourite songs table has a row.
 */
package app.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.hv.galsarel.data.FavSongsTable;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.services.PlayerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import testsupport.Playing;
import testsupport.ServerRule;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class MediaControlsTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void theSessionsStopStopsThePlayer() throws Exception {
        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        PlayerService service = controller.get();

        // Robolectric hands no controller's command to the session: the stop reaches the session's
        // callback as the system delivers it.
        new MediaCallback(service.mediaSession).onStop();
        Playing.until(controller, () -> !service.isPlaying());

        assertFalse(service.isPlaying());
    }

    @Test
    public void theNotificationsStopActionStopsThePlayer() throws Exception {
        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        PlayerService service = controller.get();
        Context context = RuntimeEnvironment.getApplication();
        // Reads the notification that the service posted with id 2 from the shadow
        // NotificationManager.
        Notification notification = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);

        PendingIntent stop = null;
        // Finds the action whose PendingIntent was created with the STOP_AND_CLOSE intent;
        // getSavedIntent returns that wrapped intent. If no action matches, stop stays null and
        // the shadow lookup below fails.
        for (Notification.Action action : notification.actions) {
            if (action.actionIntent != null && "com.hv.galsarel.action.STOP_AND_CLOSE".equals(Shadows.shadowOf(action.actionIntent).getSavedIntent().getAction())) {
                stop = action.actionIntent;
            }
        }
        // Delivers the wrapped intent to onStartCommand with flags 0 and startId 2, the path a tap
        // on the action takes through the system.
        controller.withIntent(Shadows.shadowOf(stop).getSavedIntent()).startCommand(0, 2);
        Playing.until(controller, () -> !service.isPlaying());

        assertFalse(service.isPlaying());
    }

    @Test
    public void theNotificationsFavouriteSongActionAddsTheSongPlaying() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Prefs.getInstance(context).putBoolean("terms_accepted", true);
        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        // The button gets its intent once the stream's "Artist - Title" was looked up in the favourite
        // songs; the player hands the title over with a delayed post, so the clock has to move.
        Waits.waitFor(() -> notificationAction(context, "com.hv.galsarel.action.FAV_SONG_TOGGLE") != null);

        // Unlike the stop test, the PendingIntent itself is sent. Playing.until then drives the
        // service until the favourite table has a row.
        notificationAction(context, "com.hv.galsarel.action.FAV_SONG_TOGGLE").send();
        FavSongsTable favSongs = new FavSongsTable();
        favSongs.setContext(context);
        Playing.until(controller, () -> !favSongs.selectList(null, null, null).isEmpty());

        // getAsTrack gives "Artist - Title". The test does not fix which track is current, so any
        // of the three listed tracks passes, and the message argument shows the actual value on
        // failure.
        String song = favSongs.selectList(null, null, null).get(0).getAsTrack();
        assertTrue(song, Arrays.asList("Mara Quill - Low Tide Waltz", "The Ferry Trio - Fog Lights", "Odette Lane - Blue Pier").contains(song));
    }

    /**
     * Reads notification 2 again on every call, because the favourite action only gets its intent
     * later. It returns null until an action carrying the given intent action exists, which is
     * what waitFor polls on.
     */
    private static PendingIntent notificationAction(Context context, String intentAction) {
        Notification notification = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        for (Notification.Action action : notification.actions) {
            if (action.actionIntent != null && intentAction.equals(Shadows.shadowOf(action.actionIntent).getSavedIntent().getAction())) {
                return action.actionIntent;
            }
        }
        return null;
    }
}
