/*
 * Calls PlayerService's audio focus listener directly to check how focus changes affect playback.
 * Each test starts a station through Playing and takes the listener from the last focus request
 * recorded by Robolectric's audio manager shadow. It then invokes the listener with a focus
 * change, as the system would.
 */
package com.hv.galsarel.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.support.v4.media.session.PlaybackStateCompat;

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
public class AudioFocusTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void aTransientLossStopsPlaybackAndFocusComingBackResumesIt() throws Exception {
        ServiceController<PlayerService> controller = Playing.station("harbour-jazz");
        PlayerService service = controller.get();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The listener comes from the request the service made when playback began, so calling it
        // reaches the service's own focus handling.
        AudioManager.OnAudioFocusChangeListener focus = Shadows.shadowOf(audio).getLastAudioFocusRequest().listener;
        // A transient loss must stop playback. The gain that follows must bring back both the
        // playing flag and a playing session state.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Playing.until(controller, () -> !service.isPlaying());
        assertFalse(service.isPlaying());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Playing.until(controller, () -> service.isPlaying() && Playing.sessionState(service) == PlaybackStateCompat.STATE_PLAYING);
        assertTrue(service.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, Playing.sessionState(service));
    }

    @Test
    public void stoppingAfterADuckGivesUpFocus() throws Exception {
        PlayerService service = Playing.station("harbour-jazz").get();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // A may-duck loss alone must not give up focus, so no abandoned request is recorded yet.
        Shadows.shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertNull(Shadows.shadowOf(audio).getLastAbandonedAudioFocusRequest());

        // Stopping while ducked must abandon focus, which the shadow records as the last abandoned
        // request.
        service.stopPlayback("test");
        assertNotNull(Shadows.shadowOf(audio).getLastAbandonedAudioFocusRequest());
    }
}
