/*
 * Checks PlayerService through the start path the app uses. ServiceUtil sends the start intent,
 * and Playing builds the service for that intent and runs the looper until a condition holds. One
 * test checks the foreground notification and the session state while a station plays. A second
 * checks that a start carrying only a uri loads that station. A third checks that, with two
 * favourites stored, a start with action 3 leaves the other favourite playing.
 */
package com.hv.galsarel.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import app.player3.ServiceUtil;
import app.player3.StationStartParams;
import app.storage.Station;
import app.storage.StationRepository;
import testsupport.Playing;
import testsupport.ServerRule;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void playingAStationShowsItInTheForegroundNotificationAndTheSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // ServiceUtil starts and binds PlayerService as the app does; the station is resolved from the
        // server and the stream opened on worker threads.
        PlayerService service = Playing.station("harbour-jazz").get();

        assertTrue(service.isPlaying());
        // Notification id 2 is expected as the foreground id, and the same id fetches the posted
        // notification below.
        assertEquals(2, Shadows.shadowOf(service).getLastForegroundNotificationId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, Playing.sessionState(service));
        // Robolectric's media controller does not see the session's metadata; the notification
        // shows what the session publishes.
        Notification notification = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        // Title and text are joined so the station name may appear in either one. The joined
        // string also serves as the failure message.
        String shown = notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        assertTrue(shown, shown.contains("Harbour Jazz"));
    }

    @Test
    public void aPlayCommandWithoutASourceStartsTheStation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The start carries a uri but no source. Playing.nextStart picks the PlayerService intent
        // out of all the services started.
        ServiceUtil.startForeground(context, new StationStartParams.Builder().setUri("harbour-jazz").build());
        ServiceController<PlayerService> controller = Playing.service(Playing.nextStart());
        PlayerService service = controller.get();

        // Waits only for a current station, not for playback, since the check is which station was
        // chosen.
        Playing.until(controller, () -> service.getPlayerManager().getCurrentStation() != null);
        assertEquals("harbour-jazz", service.getPlayerManager().getCurrentStation().uri);
    }

    @Test
    public void nextPlaysTheOtherFavourite() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StationRepository stations = new StationRepository();
        stations.setContext(context);
        // Both stations are made favourites, and each is waited for in the repository before the
        // next one is added. Both rows therefore exist before playback starts.
        for (String uri : new String[]{"harbour-jazz", "coast-hits"}) {
            Station station = new Station();
            station.uri = uri;
            station.name = uri;
            stations.changeFavStatus(station, "test", null, null);
            Waits.waitFor(() -> stations.selectOne("uri", uri) != null);
        }
        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        PlayerService service = controller.get();

        // This start has a source and action 3 but no uri. The wait covers both the switch to the
        // other station and its playback.
        ServiceUtil.startForeground(context, new StationStartParams.Builder().setSource("test").setAction(3).build());
        Playing.until(controller, () -> service.isPlaying() && service.getPlayerManager().getCurrentStation() != null
                && "coast-hits".equals(service.getPlayerManager().getCurrentStation().uri));
        assertEquals("coast-hits", service.getPlayerManager().getCurrentStation().uri);
        assertTrue(service.isPlaying());
    }
}
