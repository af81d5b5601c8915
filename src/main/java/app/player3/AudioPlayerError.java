/*
 * Holds a BASS error code, defaulting to 0, and a message; toString prints both along with the
 * code's name from BassEngine.errorName.
 */
package app.player3;

import androidx.annotation.NonNull;

import app.playback.BassEngine;

public class AudioPlayerError {
    public int bassError = 0;
    public String message = null;

    @Override
    @NonNull
    public String toString() {
        return "AudioPlayerError: bassError=" + bassError + " (" + BassEngine.errorName(bassError) + "), message=" + message;
    }
}
