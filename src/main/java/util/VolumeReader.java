package util;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;

/**
 * Reads the music stream's volume and its maximum, in system volume steps.
 */
public class VolumeReader {

    public interface Listener {
        void onVolume(int maxVolume, int currentVolume);
    }

    private final AudioManager audioManager;

    public VolumeReader(@NonNull Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Nothing is reported when the device has no audio service.
     */
    public void read(@NonNull Listener listener) {
        if (audioManager != null) {
            listener.onVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }
}
