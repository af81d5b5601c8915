package com.hv.galsarel.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        ServiceUtil.startForeground(context, new StationStartParams.Builder().setSource("test").setUri("harbour-jazz").build());
        // The app's start also starts other services (Play services' advertising id): take the
        // intent sent to PlayerService.
        Intent start;
        do {
            start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start != null && (start.getComponent() == null
                || !PlayerService.class.getName().equals(start.getComponent().getClassName())));

        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class, start);
        // Robolectric creates no service for bindService: ServiceUtil's bind is answered with this
        // service's own binder, as Android would.
        Intent bind = new Intent(context, PlayerService.class).setAction("com.hv.galsarel.PLAYER_BIND");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(context, PlayerService.class), controller.get().onBind(bind));
        PlayerService service = controller.create().startCommand(0, 1).get();

        // The station is resolved from the server and the stream opened on worker threads, which
        // post the session's update to the main looper.
        long deadline = System.currentTimeMillis() + 15000;
        while (!(service.isPlaying() && sessionState(service) == PlaybackStateCompat.STATE_PLAYING)
                && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(service.isPlaying());
        assertEquals(2, Shadows.shadowOf(service).getLastForegroundNotificationId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, sessionState(service));
        // Robolectric's media controller does not see the session's metadata; the notification
        // shows what the session publishes.
        Notification notification = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        String shown = notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        assertTrue(shown, shown.contains("Harbour Jazz"));
    }

    @Test
    public void nextPlaysTheOtherFavourite() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StationRepository stations = new StationRepository();
        stations.setContext(context);
        for (String uri : new String[]{"harbour-jazz", "coast-hits"}) {
            Station station = new Station();
            station.uri = uri;
            station.name = uri;
            stations.changeFavStatus(station, "test", null, null);
            Waits.waitFor(() -> stations.selectOne("uri", uri) != null);
        }
        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        PlayerService service = controller.get();

        ServiceUtil.startForeground(context, new StationStartParams.Builder().setSource("test").setAction(3).build());
        Playing.until(controller, () -> service.isPlaying() && service.getPlayerManager().getCurrentStation() != null
                && "coast-hits".equals(service.getPlayerManager().getCurrentStation().uri));
        assertEquals("coast-hits", service.getPlayerManager().getCurrentStation().uri);
        assertTrue(service.isPlaying());
    }

    private static int sessionState(PlayerService service) {
        PlaybackStateCompat state = service.mediaSession.getMediaSession().getController().getPlaybackState();
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }
}
