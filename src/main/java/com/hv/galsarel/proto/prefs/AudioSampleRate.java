package com.hv.galsarel.proto.prefs;

import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The device's preferred output sample rate.
 */
class AudioSampleRate {

    /**
     * The native output rate of the music stream, or 0 when the device does not report one.
     */
    static int getPreferredSampleRate() {
        try {
            return AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            return 0;
        }
    }
}
