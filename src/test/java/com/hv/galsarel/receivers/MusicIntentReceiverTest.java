/*
 * Checks that media-button broadcasts control playback: a stop key ends playback of a playing
 * station, and a play key resumes it. Playing.station starts the service and waits until it plays.
 * press sends each key to the app as a media-button intent. Playing.until then runs the looper and
 * forwards service starts until the expected state shows.
 */
package com.hv.galsarel.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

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
public class MusicIntentReceiverTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void theStopButtonStopsPlaybackAndThePlayButtonResumesIt() throws Exception {
        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        PlayerService service = controller.get();

        press(KeyEvent.KEYCODE_MEDIA_STOP);
        Playing.until(controller, () -> !service.isPlaying());
        assertFalse(service.isPlaying());
        // Either a stopped or a paused session state is accepted after the stop key.
        assertTrue(Playing.sessionState(service) == PlaybackStateCompat.STATE_STOPPED
                || Playing.sessionState(service) == PlaybackStateCompat.STATE_PAUSED);

        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        // Resuming needs both the service's playing flag and a playing session state before the
        // wait ends.
        Playing.until(controller, () -> service.isPlaying() && Playing.sessionState(service) == PlaybackStateCompat.STATE_PLAYING);
        assertTrue(service.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, Playing.sessionState(service));
    }

    /**
     * Sends only an ACTION_DOWN event for the key, addressed to this package. It then idles the
     * main looper so the receiver has run before the caller starts waiting.
     */
    private static void press(int keyCode) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(context.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
