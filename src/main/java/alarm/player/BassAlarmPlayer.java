/*
 * Plays the bundled marimba ringtone as an alarm through the BASS audio library. start() reports
 * onStart at once. On the BasePlayer executor it then sets up or reuses the engine, opens the
 * asset stream, sets its volume directly or through a fade effect, and plays it. When the alarm
 * has a play duration, it also schedules a StopTask. stop(), the StopTask and both failure paths
 * after the stream is opened all go through stopAndRelease. The volatile stopped flag lets a stop
 * that arrives before the background task runs cancel it.
 */
package alarm.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cover.LogVolumeCurve;
import app.cover.VariousHelper;
import app.player2.BasePlayer;
import app.player3.BassConfig;
import app.playback.BassEngine;
import app.storage.AlarmItem;

import com.bugsnag.android.Severity;
import com.hv.galsarel.proto.prefs.Prefs;
import com.un4seen.bass.BASS;

import logging2.Logger;

import util.log.LogHelper;

import java.util.Timer;

public class BassAlarmPlayer extends SoundPlayer {

    private final LogHelper.TagBuilder log = LogHelper.create("AlarmSoundPlayer");
    /**
     * Set once at class load if either native library failed to load. start() checks it only when
     * the engine needs initializing, and then reports onError.
     */
    private static boolean loadFailed;
    private int streamHandle = 0;
    private int fxStreamHandle = 0;
    private int fxHandle = 0;
    private final BASS.BASS_FX_VOLUME_PARAM volumeParam = new BASS.BASS_FX_VOLUME_PARAM();

    @Nullable
    private Context context;

    static {
        try {
            System.loadLibrary("bass");
            System.loadLibrary("bass_fx");
            loadFailed = false;
        } catch (UnsatisfiedLinkError e) {
            loadFailed = true;
            Logger.logError(new Exception("BASS Load Error", e), Severity.WARNING);
        }
    }

    private int fadeMethod = 1;

    public BassAlarmPlayer() {}

    /**
     * Sets the fade effect to rise from silence to targetVolume over the given duration, which
     * start() takes from play_volume_increment. fadeMethod 2 selects curve 0 and any other value
     * selects curve 1. fxHandle must already be attached.
     */
    private void applyFade(int duration, float targetVolume) {

        volumeParam.fCurrent = 0f; // current volume

        volumeParam.fTarget = targetVolume; // target volume

        volumeParam.fTime = duration;
        volumeParam.lCurve = fadeMethod == 2 ? 0 : 1;

        // apply the fade
        BASS.BASS_FXSetParameters(fxHandle, volumeParam);

    }

    /**
     * Used when there is no fade, and does nothing before a stream exists. The volume is rounded
     * to four decimals before it becomes the stream's volume attribute.
     */
    private void applyVolume(float volume) {
        if (streamHandle != 0) {
            volume = VariousHelper.roundToFourDecimals(volume);
            BASS.BASS_ChannelSetAttribute(streamHandle, BASS.BASS_ATTRIB_VOL, volume);
        }
    }

    /**
     * Removes the fade effect first so it no longer controls the volume. Zeroing fxStreamHandle
     * makes stopAndRelease skip it. The percent then sets BASS's output volume, and any failure
     * there is ignored.
     */
    @Override
    public void setVolume(int volume) {
        if (fxStreamHandle != 0) {
            BASS.BASS_ChannelRemoveFX(fxStreamHandle, fxHandle);
            fxStreamHandle = 0;
        }
        try {
            // A volume of 100 gives 1.0 and 50 gives 0.5.
            BASS.BASS_SetVolume(volume / 100f);
        } catch (Exception ignored) {}
    }

    private Timer timer;
    private final Object timerLock = new Object();
    /**
     * Written from the caller's thread and read on the executor.
     */
    private volatile boolean stopped;

    /**
     * stopped is set and the timer cancelled under timerLock before anything is freed, so a
     * pending StopTask cannot fire afterwards. If start() never set a context, or the
     * isPlayerStopAsync preference is on, the streams and engine are freed on the BasePlayer
     * executor and onStop is posted to the main looper. Otherwise they are freed, and onStop runs,
     * on the calling thread.
     */
    private void stopAndRelease(@Nullable Runnable onStop) {

        synchronized (timerLock) {
            stopped = true;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        if (context == null || Prefs.getInstance(context).isPlayerStopAsync()) {

            BasePlayer.execute(() -> {
                if (fxStreamHandle != 0) {
                    BASS.BASS_ChannelRemoveFX(fxStreamHandle, fxHandle);
                    BASS.BASS_StreamFree(fxStreamHandle);
                }
                BASS.BASS_StreamFree(streamHandle);

                BassEngine.free();

                if (onStop != null) {
                    new Handler(Looper.getMainLooper()).post(onStop);
                }
            });
        } else {
            if (fxStreamHandle != 0) {
                BASS.BASS_ChannelRemoveFX(fxStreamHandle, fxHandle);
                BASS.BASS_StreamFree(fxStreamHandle);
            }

            BASS.BASS_StreamFree(streamHandle);

            BassEngine.free();

            if (onStop != null) {
                onStop.run();
            }
        }
    }

    @Override
    public void stop(@Nullable Runnable onStop) {

        stopAndRelease(onStop);
    }

    public SoundPlayer start(@NonNull Context context, @NonNull AlarmItem alarm, @NonNull PlayerListener listener) {

        listener.onStart();

        this.context = context;
        stopped = false;

        BasePlayer.execute(() -> {

            // A stop() that ran after start() but before this task began ends the work here.
            if (stopped) {
                return;
            }

            Prefs prefs = Prefs.getInstance(context);
            fadeMethod = prefs.getInt("player_alarm_volume_fade_method", 1);

            boolean init = BassEngine.isInitialized();

            if (init && BassEngine.getDevice() == -1) {
                BassEngine.free();
                init = false;
            }

            if (!init) {

                if (loadFailed) {
                    listener.onError();
                    return;
                }

                BASS.BASS_SetConfig(7, 0);

                // The engine settings come from preferences: sample rate, 16-bit output, output
                // driver, AAC decoder loading and playing on the alarm channel. If apply() returns
                // false, the task reports onError.
                BassConfig config = new BassConfig.BassConfigBuilder()
                        .setFrequency(prefs.getAudioSampleRate())
                        .set16Bit(prefs.getBoolean("config_use_16_bits", true))
                        .setDriver(prefs.getAudioOutputMethod())
                        .setLoadAacDecoder(prefs.getBoolean("config_load_aac_decoder", true))
                        .setAlarmStream(prefs.isPlayerAlarmPlayOnAlarmChannel())
                        .build(context);

                if (!config.apply()) {
                    listener.onError();
                    return;
                }
            }

            streamHandle = BASS.BASS_StreamCreateFile(new BASS.Asset(context.getAssets(), "audio/Marimba-ringtone.mp3"), 0, 0, 262148);

            if (streamHandle == 0) {
                stopAndRelease(null);
                listener.onError();
                return;
            }

            // A missing play_volume counts as 100 percent, and the percent is mapped through
            // LogVolumeCurve.
            float volume = LogVolumeCurve.toLogVolume(alarm.play_volume != null ? alarm.play_volume : 100);

            // A positive play_volume_increment fades the sound in through a volume effect on a
            // separate device stream. Otherwise the volume is set at once.
            if (alarm.play_volume_increment != null && alarm.play_volume_increment > 0) {
                fxStreamHandle = BASS.BASS_StreamCreate(0, 2, 0, BASS.STREAMPROC_DEVICE, 0);
                fxHandle = BASS.BASS_ChannelSetFX(fxStreamHandle, BASS.BASS_FX_VOLUME, 0);
                applyFade(alarm.play_volume_increment, volume);
            } else {
                applyVolume(volume);
            }

            if (!BASS.BASS_ChannelPlay(streamHandle, false)) {
                stopAndRelease(null);
                listener.onError();
                return;
            }

            // The StopTask runs on the Timer thread once getPlayDuration() has passed.
            if (alarm.getPlayDuration() > 0) {
                synchronized (timerLock) {
                    timer = new Timer();
                    timer.schedule(new StopTask(this, listener), alarm.getPlayDuration());
                }
            }
        });

        return this;
    }
}
