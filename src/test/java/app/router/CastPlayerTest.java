/*
 * Plays harbour-jazz from the stub server, starts a Cast session, and checks that playback moves
 * to the cast receiver. The receiver gets a content id under the server's stream/ path and the
 * station's title. The service then reports cast connected and playing while holding no local
 * player.
 */
package app.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.hv.galsarel.activities.PlayerActivity;
import com.hv.galsarel.services.PlayerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import testsupport.Playing;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class CastPlayerTest {

    /**
     * The stub server's root is the prefix the cast content id is checked against.
     */
    @Rule
    public final ServerRule api = new ServerRule();

    /** A cast session picked while a station plays takes the station over from the local player. */
    @Test
    public void castSessionTakesOverThePlayingStation() throws Exception {
        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        PlayerService service = controller.get();
        Robolectric.buildActivity(PlayerActivity.class).setup();

        // Runnable::run makes the executor run its work on the calling thread.
        SessionManager sessions = CastContext.getSharedInstance(RuntimeEnvironment.getApplication(), Runnable::run)
                .getResult().getSessionManager();
        sessions.startSession(null);
        RemoteMediaClient receiver = sessions.getCurrentCastSession().getRemoteMediaClient();
        // Waits for both conditions together: the receiver has media, and the service's session
        // state is playing.
        Playing.until(controller, () -> receiver.getMediaInfo() != null
                && Playing.sessionState(service) == PlaybackStateCompat.STATE_PLAYING);

        MediaInfo media = receiver.getMediaInfo();
        assertTrue(media.getContentId(), media.getContentId().startsWith(api.server.root() + "stream/"));
        assertEquals("Harbour Jazz", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertTrue(service.isCastConnected() && service.isPlaying());
        // The local player is gone once the cast session has taken over.
        assertFalse(service.hasPlayer());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, Playing.sessionState(service));
    }
}
