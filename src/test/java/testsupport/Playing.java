package testsupport;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import com.hv.galsarel.services.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;
import java.util.function.Function;

import app.player3.ServiceUtil;
import app.player3.StationStartParams;
import app.player3.TrackTitle;

/** Plays a station of the stand-in server through ServiceUtil, which starts and binds PlayerService as the app does. */
public final class Playing {

    private Playing() {
    }

    public static ServiceController<PlayerService> station(String uri) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ServiceUtil.startForeground(context, new StationStartParams.Builder().setSource("test").setUri(uri).build());
        ServiceController<PlayerService> controller = service(nextStart());
        PlayerService service = controller.get();
        until(controller, () -> service.isPlaying() && sessionState(service) == PlaybackStateCompat.STATE_PLAYING);
        return controller;
    }

    /**
     * Creates PlayerService for its first start intent, answering ServiceUtil's bind with its binder
     * (ServiceUtil's binding to an earlier test's service is dropped first).
     */
    public static ServiceController<PlayerService> service(Intent start) {
        Context context = RuntimeEnvironment.getApplication();
        ServiceUtil.unbind(context, "test");
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class, start);
        Intent bind = new Intent(context, PlayerService.class).setAction("com.hv.galsarel.PLAYER_BIND");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(context, PlayerService.class), controller.get().onBind(bind));
        controller.create().startCommand(0, 1);
        return controller;
    }

    /**
     * Runs the main looper, handing the service each start intent sent to it as Android would,
     * until the condition holds or 15 s pass (the player works on threads).
     */
    public static void until(ServiceController<PlayerService> controller, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        int startId = 10;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (Intent start = nextStart(); start != null; start = nextStart()) {
                controller.withIntent(start).startCommand(0, startId++);
            }
            Thread.sleep(50);
        }
    }

    /** Runs the service until the view is shown with the playing song: the part of the stream's ICY title ("Artist - Title") that the screen reads. */
    public static void untilSongShown(ServiceController<PlayerService> controller, TextView view, Function<TrackTitle, String> part) throws InterruptedException {
        BooleanSupplier shown = () -> {
            TrackTitle song = controller.get().getPlayerManager().getCurrentMetadata();
            return song != null && part.apply(song) != null && part.apply(song).contentEquals(view.getText()) && view.isShown();
        };
        until(controller, shown);
        assertTrue(view.getText().toString(), shown.getAsBoolean());
    }

    /** The next intent started for PlayerService (the app's start also starts other services). */
    public static Intent nextStart() {
        Intent start;
        do {
            start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start != null && (start.getComponent() == null
                || !PlayerService.class.getName().equals(start.getComponent().getClassName())));
        return start;
    }

    public static int sessionState(PlayerService service) {
        PlaybackStateCompat state = service.mediaSession.getMediaSession().getController().getPlaybackState();
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }
}
