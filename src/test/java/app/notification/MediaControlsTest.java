package app.notification;

import static org.junit.Assert.assertFalse;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.hv.galsarel.services.PlayerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import testsupport.Playing;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MediaControlsTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void theSessionsStopStopsThePlayer() throws Exception {
        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        PlayerService service = controller.get();

        service.mediaSession.getMediaSession().getController().getTransportControls().stop();
        Playing.until(controller, () -> !service.isPlaying());

        assertFalse(service.isPlaying());
    }

    @Test
    public void theNotificationsStopActionStopsThePlayer() throws Exception {
        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        PlayerService service = controller.get();
        Context context = RuntimeEnvironment.getApplication();
        Notification notification = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);

        PendingIntent stop = null;
        for (Notification.Action action : notification.actions) {
            if (action.actionIntent != null && "com.hv.galsarel.action.STOP_AND_CLOSE".equals(Shadows.shadowOf(action.actionIntent).getSavedIntent().getAction())) {
                stop = action.actionIntent;
            }
        }
        controller.withIntent(Shadows.shadowOf(stop).getSavedIntent()).startCommand(0, 2);
        Playing.until(controller, () -> !service.isPlaying());

        assertFalse(service.isPlaying());
    }
}
