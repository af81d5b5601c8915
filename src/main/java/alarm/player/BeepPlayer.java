/*
 * Plays the bundled beep three times in a row on the voice-call stream with MediaPlayer, then
 * releases the player and reports onFinished. The callbacks read this.listener when they fire, so
 * setListener redirects them.
 */
package alarm.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.storage.AlarmItem;

public class BeepPlayer extends SoundPlayer {
    private MediaPlayer player;

    /**
     * The completion listener restarts playback while this is below 2. Completions at 0 and 1
     * restart the sound, and the completion at 2 stops it, so the beep is heard three times.
     */
    private int playCount = 0;

    private PlayerListener listener;

    @Override
    public void setVolume(int volume) {
        if (player != null) {
            // A volume of 100 gives 1.0 and 50 gives 0.5. Player errors are ignored.
            float floatVolume = volume / 100f;
            try {
                player.setVolume(floatVolume, floatVolume);
            } catch (Exception ignored) {}
        }
    }

    /**
     * onStop runs only when a player existed. Errors from stopping are ignored, and the reference
     * is cleared either way.
     */
    @Override
    public void stop(@Nullable Runnable onStop) {
        if (player != null) {
            try {
                player.stop();
                player.reset();
                player.release();
            } catch (Exception ignored) {}
            player = null;

            if (onStop != null) {
                onStop.run();
            }
        }
    }

    public SoundPlayer start(@NonNull Context context, @NonNull AlarmItem alarm, @NonNull PlayerListener listener) {
        this.listener = listener;

        listener.onStart();

        // The descriptor is closed when the block ends. Any failure while opening the asset or
        // setting up the player reports onError.
        try (AssetFileDescriptor afd = context.getAssets().openFd("audio/beep.mp3")) {
            player = new MediaPlayer();

            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            player.setLooping(false);
            player.setOnPreparedListener(mp -> {
                this.listener.onPrepared();
                mp.start();
            });
            player.setOnCompletionListener(mp -> {
                if (playCount >= 2) {
                    stop(null);
                    this.listener.onFinished();
                } else {
                    try {
                        mp.start();
                    } catch (IllegalStateException ignored) {}
                    playCount++;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            this.listener.onError();
        }

        return this;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }
}
