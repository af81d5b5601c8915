/*
 * Plays the bundled marimba ringtone on a loop with MediaPlayer, on the alarm stream or the music
 * stream depending on a preference. start() reports onStart, sets the initial volume and prepares
 * asynchronously. Playback begins in the prepared callback, and only if stop() has not run
 * meanwhile and an AlarmPlayerService instance exists. When the alarm has a play duration, a Timer
 * calls stop() with listener.onFinished as its callback.
 */
package alarm.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cover.LogVolumeCurve;
import app.storage.AlarmItem;

import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.services.AlarmPlayerService;

import java.util.Timer;
import java.util.TimerTask;

import util.log.LogHelper;

public class MediaAlarmPlayer extends SoundPlayer {

    private final LogHelper.TagBuilder log = LogHelper.create("AlarmSoundSecondPlayer");

    private MediaPlayer player;

    /**
     * Set by stop(), so a prepare that finishes afterwards releases the player instead of starting
     * it.
     */
    private boolean stopped = false;
    private final String tag = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private Timer timer;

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
     * Cancels the timer and releases the player, ignoring its errors. onStop always runs, even
     * when nothing was playing.
     */
    @Override
    public void stop(@Nullable Runnable onStop) {
        stopped = true;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (player != null) {
            try {
                player.stop();
                player.reset();
                player.release();
            } catch (Exception ignored) {}
            player = null;
        }

        if (onStop != null) {
            onStop.run();
        }
    }

    public SoundPlayer start(@NonNull Context context, @NonNull AlarmItem alarm, @NonNull PlayerListener listener) {

        listener.onStart();

        try {
            // A missing play_volume counts as 100 percent, mapped through LogVolumeCurve. The
            // result is applied before prepareAsync.
            float volume = LogVolumeCurve.toLogVolume(alarm.play_volume != null ? alarm.play_volume : 100);
            Prefs prefs = Prefs.getInstance(context);

            AssetFileDescriptor afd = context.getAssets().openFd("audio/Marimba-ringtone.mp3");
            player = new MediaPlayer();

            // The descriptor is closed right after setDataSource, even if that call throws.
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            player.setAudioStreamType(prefs.isPlayerAlarmPlayOnAlarmChannel() ? AudioManager.STREAM_ALARM : AudioManager.STREAM_MUSIC);
            player.setLooping(true);
            player.setOnPreparedListener(mp -> {
                if (stopped) {
                    stop(null);
                    return;
                }

                if (AlarmPlayerService.getInstance() == null) {
                    stop(null);
                    return;
                }

                listener.onPrepared();
                mp.start();
            });
            player.setVolume(volume, volume);

            player.prepareAsync();

            if (alarm.getPlayDuration() > 0) {
                timer = new Timer();
                // The task runs on the Timer's own thread, so stop() and onFinished are called
                // there.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        stop(listener::onFinished);
                    }
                }, alarm.getPlayDuration());
            }
        } catch (Exception e) {
            listener.onError();
        }

        return this;
    }
}
