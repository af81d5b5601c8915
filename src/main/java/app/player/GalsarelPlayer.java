/*
 * Controls playback of one station by combining a native-audio player chosen in initPlayer, an
 * optional pre-roll player, a stream lookup job and a start-retry controller, and it sends a stop
 * report to the radio API and analytics. The usual order is initPlayer (which also stores the
 * Context), then setListener, then loadStream to resolve streams, then loadWithPreRoll to play any
 * pre-roll and load the player, then playWithSource to start the position counter, and finally
 * stopPlayback. The boolean flags are shared state that the query methods combine. Callbacks check
 * isPlayerStopping so that nothing is forwarded once a stop has begun.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;
import com.hv.galsarel.managers.queue.QueueManager;
import com.hv.galsarel.proto.CountdownTimer;
import com.hv.galsarel.proto.DurationInfo;
import com.hv.galsarel.proto.EventBuilder;
import com.hv.galsarel.proto.PlayerConfig;
import com.hv.galsarel.proto.StationStopRequest;
import com.hv.galsarel.proto.StartOptions;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.services.PlayerService;
import com.un4seen.bass.BASS;

import analytics.AnalyticsEvent;
import api.RadioApi;
import app.player2.BasePlayer;
import app.player2.BassPlayer;
import app.player2.BassPlayer2;
import app.player2.PreRollPlayer;
import app.player3.EqualizerSettings;
import app.player3.CompletionCallback;
import app.player3.DoneListener;
import app.player3.FileDownloadListener;
import app.player3.PlayerCallbacks;
import app.player3.StartRetryController;
import app.player3.StartRetryController.Cancelable;
import app.player3.StartRetryController.ProgressListener;
import app.player3.StartRetryController.ReadyListener;
import app.player3.StartRetryController.TimeoutListener;
import app.player3.StationStartJob;
import app.player3.StreamVariant;
import app.player3.VolumeSource;
import app.playback.WakeLockManager;
import app.storage.Station;
import app.cover.ThreadUtils;
import app.cover.VariousHelper;
import logging2.Logger;
import model.StationUri;
import util.log.LogHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

public class GalsarelPlayer {
    private static final LogHelper.TagBuilder LOG_TAG = LogHelper.create(GalsarelPlayer.class.getSimpleName());

    /**
     * Stays null when the native library loaded. When it is set, the audio-session methods skip
     * every BASS call and broadcast.
     */
    protected static UnsatisfiedLinkError nativeLoadError = null;

    static {
        // The load failure is caught so the class itself still loads without the native library.
        // The error is kept in nativeLoadError.
        try {
            System.loadLibrary("bass");
        } catch (UnsatisfiedLinkError e) {
            nativeLoadError = e;
        }
    }

    private final QueueManager queueManager;

    @Nullable
    private PlayerCallbacks listener;

    /**
     * Created only in initPlayer. Until then it is null, and the getters below fall back to
     * defaults.
     */
    private BasePlayer player;
    private Context context;

    /**
     * Non-null only while a pre-roll exists. The finish callback in loadWithPreRoll and
     * stopPlayback set it back to null. While it is set, play, pause and resume requests go to it
     * instead of the main player.
     */
    private PreRollPlayer preRollPlayer;

    /**
     * Set by playWithSource when no player exists yet. Cleared by resume, resumeAt, stopPlayback
     * and by a play on a player that is not connected. It feeds isPreparing.
     */
    private boolean isRetryInProgress = false;
    /**
     * Set by the retry controller's timeout and offline listeners or by setReconnecting. Cleared
     * on ready, error, progress, cancel and stop.
     */
    private boolean isRetrying = false;
    private boolean isBuffering = false;
    private boolean hasLiveMetadata = false;
    /**
     * Only stopPlayback assigns it, and only to true. Once set, isPlayerStopping stays true and
     * the position timer cancels itself on its next tick.
     */
    private boolean isStopCalled = false;
    /**
     * Makes reportStop send its report at most once per instance.
     */
    private boolean isStopping = false;
    /**
     * Posted to the main thread after the stop report finishes, following that call's own
     * runOnFinish.
     */
    private Runnable onStopAction = null;

    /**
     * Guards the timer field, which both callers and the timer thread itself replace or clear.
     */
    private final Object timerLock = new Object();
    private Timer timer;
    /**
     * Uses elapsedRealtime from when play was requested. A value of 0 means nothing is being
     * counted, and both the timer task and getUserPlayTime check for that.
     */
    private long playStartTime = 0;
    private long lastPlayPosition = 0;
    private long retryStartTime = 0;
    private long stationId = 0;
    /**
     * Reset by setStationId and loadStream. reportStop measures the reported play time in seconds
     * from this value.
     */
    private long loadStartTime = 0;

    @Nullable
    private TimeoutListener rollListener;
    @Nullable
    private StationStartJob.Listener bufferListener;
    private StationStartJob streamLoader;
    private StartRetryController preparer;
    private String currentUri;
    private Station currentStation;
    private String sourcePlay;

    private int playerMode = 1;
    /**
     * A value of 0 means no audio-effect session is open. A failed generation is also stored back
     * as 0.
     */
    private int audioSessionId = 0;
    private boolean isAudioEffectOpen = false;
    private boolean isPaused = false;
    private long pausedAt = 0;
    private int bufferProgress = 0;
    /**
     * Runs the stop-after-time action scheduled in loadWithPreRoll. Every reportStop call cancels
     * it, so stopping first prevents it from firing.
     */
    private final CountdownTimer analyticsTimer = new CountdownTimer();

    public GalsarelPlayer(QueueManager queueManager) {
        this.queueManager = queueManager;
    }

    /**
     * Opens the session lazily, only when none exists, so repeated loads reuse one id. It needs
     * the context from initPlayer. If AudioManager returns ERROR, the id is reset to 0 so a later
     * call can try again. The broadcast tells audio-effect apps that this session is open. Any
     * exception from the native call is logged as a warning and the id is kept.
     */
    private void openAudioEffectSession() {
        if (audioSessionId == 0) {
            audioSessionId = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();
            if (audioSessionId != AudioManager.ERROR) {
                try {
                    if (nativeLoadError == null) {
                        BASS.BASS_SetConfig(62, audioSessionId);
                        final Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
                        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
                        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                } catch (UnsatisfiedLinkError | Exception e) {
                    Logger.logError(e, Severity.WARNING);
                }
            } else {
                audioSessionId = 0;
            }
        }
    }

    private void reportStop(@Nullable String source, @Nullable String startSource, @Nullable Integer stopCode, @Nullable Runnable runOnFinish) {
        analyticsTimer.cancel();
        // The countdown timer is cancelled even on repeat calls, but only the first call reports,
        // as each play has its own player; a repeat call still runs its runOnFinish.
        if (isStopping) {
            if (runOnFinish != null) {
                ThreadUtils.runOnMainThread(runOnFinish);
            }
            return;
        }

        isStopping = true;

        // The load time is converted from milliseconds to whole seconds by truncation. For
        // example, if loadStartTime is 10000 and now is 75500, then 65500 / 1000.0 = 65.5, which
        // becomes 65.
        final long playerLoadTime = (long) ((SystemClock.elapsedRealtime() - loadStartTime) / 1000.0);
        // The player values are read on the calling thread. In stopPlayback this happens before
        // player.stopPlayback runs.
        final long playerFileSize = player != null ? player.getCurrentPosition() : 0;
        final int playerBufferLength = player != null ? player.getAudioSessionId() : 0;
        // Gives 2 only for BassPlayer. Any other player, or none at all, gives 1.
        final int playerType = player instanceof BassPlayer ? 2 : 1;
        final int playerBuffered = player != null ? player.getDownloaderEngine() : 0;
        final int bitrate = player != null ? player.getInterruptCount() : 0;

        // The network report and analytics run on a single background executor so the caller is
        // not blocked.
        ThreadUtils.createSingleExecutor("Player Stop Task").execute(() -> {
            long time = SystemClock.elapsedRealtime();
            final Station station;
            final String stationUrl;
            // Prefers the current station when it has a URI. Otherwise the URI from
            // startRetryingPlayback is used with no station.
            if (currentStation != null && currentStation.uri != null) {
                station = currentStation;
                stationUrl = currentStation.uri;
            } else {
                stationUrl = currentUri;
                station = null;
            }
            // The stop source wins, then the start source. "Unknown" is used only when both are
            // null.
            final String viewName = source == null && startSource == null
                    ? "Unknown"
                    : (source != null ? source : startSource);

            // When no station with a URI is known, a bare Station holding only the URI is created,
            // so the analytics event always gets a Station value.
            final Station intStation;
            if (station != null && station.uri != null) {
                intStation = station;
            } else {
                intStation = new Station();
                intStation.uri = stationUrl;
            }

            // With an empty URI, nothing is sent to the API and no analytics event is produced.
            // Only a log line and a warning are recorded, but the callbacks below still run.
            if (TextUtils.isEmpty(stationUrl)) {
                Logger.log("source=" + source + ", " +
                        "startSource=" + startSource + ", " +
                        "userPlayTime=" + playerLoadTime + ", " +
                        "fileSize=" + playerFileSize
                );
                Logger.logError(new RuntimeException("Empty URI on stop"), Severity.WARNING);
            } else {

                // Local URIs are counted in analytics but never reported to the station stop
                // endpoint.
                if (!StationUri.isLocalUri(stationUrl)) {
                    RadioApi.with(context).getStationStop(
                            StationUri.toStationId(stationUrl),
                            new StationStopRequest.Builder()
                                    .setStationId(stationId)
                                    .setStationName(viewName)
                                    .setUserPlayTime(playerLoadTime)
                                    .setPosition(playerFileSize)
                                    .setBitrate(bitrate)
                                    .setPlayerType(playerType)
                                    .setBufferedPercent(playerBuffered)
                                    .setStopCode(stopCode)
                                    .build()
                    );
                }

                final DurationInfo value = new DurationInfo();
                value.duration = playerLoadTime;

                app.log.Logger.dispatchMessage(new AnalyticsEvent("Station Played")
                        .putProperty("Station", intStation)
                        .putProperty("Duration", value)
                        .putProperty("Source", viewName));
            }

            if (runOnFinish != null) {
                ThreadUtils.runOnMainThread(runOnFinish);
            }

            if (onStopAction != null) {
                ThreadUtils.runOnMainThread(onStopAction);
            }
        });
    }

    /**
     * Clears the id before broadcasting, so a second call finds 0 and does nothing. The native
     * session configuration is reset to 0 after the close broadcast.
     */
    private void closeAudioEffectSession() {
        if (audioSessionId != 0) {
            final int sessionId = audioSessionId;
            audioSessionId = 0;
            try {
                if (nativeLoadError == null) {
                    final Intent intent = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
                    intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
                    intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
                    context.sendBroadcast(intent);
                    BASS.BASS_SetConfig(62, 0);
                }
            } catch (Exception e) {
                Logger.logError(e, Severity.WARNING);
            }
        }
    }

    public long getUserPlayTime() {
        // Clamped to at least 1 ms while counting, so a play that started in this same millisecond
        // still reads as non-zero. 0 is kept to mean "not counting".
        return playStartTime > 0 ? Math.max(1, SystemClock.elapsedRealtime() - playStartTime) : 0;
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public boolean isPlayerPlaying() {
        return player != null && player.isAlarmStream();
    }

    public boolean isBuffering() {
        return isBuffering;
    }

    public boolean isPlayingOrBuffering() {
        return isPlayerPlaying() || isBuffering();
    }

    /**
     * True while a start is pending or playback is paused (see isPreparing), so the service keeps
     * its notification.
     */
    public boolean shouldStayInForeground() {
        return isPreparing();
    }

    public boolean isPlayerPaused() {
        return player != null && player.isPaused();
    }

    public boolean isPlayerMuted() {
        // With no player yet, this falls back to the stored audio fallback preference, where a
        // value of 1 counts as true.
        return player != null ? player.isConnected() : (Prefs.getInstance(context).getAudioFallbackMethod() == 1);
    }

    public boolean isPreparing() {
        // True if any one of four conditions holds: a play is waiting for a player, pause() was
        // used, the player was paused by the user, or the pre-roll is paused.
        return isRetryInProgress || isPaused || (player != null && player.isPausedByUser()) || (preRollPlayer != null && preRollPlayer.isPaused());
    }

    public boolean hasActiveSource() {
        // A pre-roll counts as active whether or not it is currently playing.
        return (player != null && player.isActive()) || preRollPlayer != null;
    }

    public boolean isRetrying() {
        return isRetrying;
    }

    public void setReconnecting(boolean reconnecting) {
        isRetrying = reconnecting;
    }

    public boolean isPlayerRepeating() {
        return player != null ? player.isRecording() : Prefs.getInstance(context).getAudioFallbackMethod() == 1;
    }


    public boolean isPlayerStopping() {
        // Combines this object's stop flag with the stop state of both players. The callbacks here
        // use it to stay silent once a stop has begun.
        return isStopCalled || (player != null && player.isStopCalled()) || (preRollPlayer != null && preRollPlayer.isStopped());
    }

    public boolean isPaused() {
        return isPaused;
    }

    public long getPausedTime() {
        // Milliseconds since pause() was called, or 0 when not paused through this class.
        return isPaused ? SystemClock.elapsedRealtime() - pausedAt : 0;
    }

    public int getBufferProgress() {
        return bufferProgress;
    }

    public boolean isPreRollActive() {
        return preRollPlayer != null;
    }

    public boolean isRetryActive() {
        return (player != null && player.isPrepared()) || isRetrying;
    }

    public void play(String source) {
        playWithSource(source, 1);
    }

    /**
     * Chooses among three cases. With a pre-roll, the call goes to its pause method with the
     * source. With a connected player, the URL is played. With a player that is not connected, the
     * method returns early and no counter is started. With no player at all, the play is marked as
     * waiting and listeners get onPause.
     */
    public void playWithSource(String source, int playMode) {
        playerMode = playMode;
        if (preRollPlayer != null) {
            preRollPlayer.pause(source);
        } else if (player != null) {
            if (player.isConnected()) {
                player.playUrl(source);
            } else {
                isRetryInProgress = false;
                return;
            }
        } else {
            isRetryInProgress = true;
            if (listener != null) {
                listener.onPause();
            }
        }

        // Reset Play Stat time counter
        synchronized (timerLock) {
            // Any earlier counter is cancelled before a new one is made, so at most one timer
            // keeps reporting.
            if (timer != null) {
                timer.cancel();
            }
        }
        playStartTime = SystemClock.elapsedRealtime();

        if (listener != null) {
            // Reports position 1 right away, so listeners see a non-zero position before the first
            // timer tick.
            listener.onPositionChanged(1);
        }

        // Start Player counter
        synchronized (timerLock) {
            timer = new Timer();
            // Ticks every 500 ms after a 50 ms delay, but reports only when the position moved
            // more than 800 ms from the last report. For example, ticks at about 50, 550, 1050 and
            // 1550 report only 1050, then 2050. lastPlayPosition is not reset between plays, so a
            // fresh small position differs greatly from it and is reported on the first tick.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (playStartTime > 0 && !isStopCalled) {
                        final long playPos = SystemClock.elapsedRealtime() - playStartTime;
                        if (Math.abs(playPos - lastPlayPosition) > 800) {
                            lastPlayPosition = playPos;
                            if (listener != null) {
                                listener.onPositionChanged(playPos);
                            }
                        }
                    } else {
                        // The task ends itself once playStartTime has been cleared or a stop was
                        // called, and clears the shared field under the lock.
                        cancel();
                        synchronized (timerLock) {
                            timer = null;
                        }
                    }
                }
            }, 50, 500);
        }
    }

    /**
     * The pre-roll takes priority over the player. A user pause is resumed, and anything else
     * starts a play. When neither player exists, nothing happens.
     */
    public void togglePauseResume() {
        if (preRollPlayer != null) {
            if (preRollPlayer.isPaused()) {
                preRollPlayer.resume();
            } else {
                play("pauseResumeToggle");
            }
        } else if (player != null) {
            if (player.isPausedByUser()) {
                player.resume();
            } else {
                play("pauseResumeToggle");
            }
        }
    }

    /**
     * Returns this for chaining and expects initPlayer to have run, since player.load is called on
     * it directly. With pre-roll enabled, the main load waits for the pre-roll to finish. The
     * finish callback clears preRollPlayer, skips loading if a stop has begun, and loads
     * currentStation as it is at that moment, so a later setStation changes what gets loaded.
     */
    public GalsarelPlayer loadWithPreRoll(
            @NonNull Station station,
            @Nullable FileDownloadListener downloadListener,
            @NonNull ArrayList<StreamVariant> streamVariants,
            PlayerConfig playerConfig
    ) {
        currentStation = station;
        if (playerConfig != null && playerConfig.isPreRollEnabled()) {
            final PreRollPlayer.OnFinishListener onFinishCallback = () -> {
                preRollPlayer = null;
                if (!isPlayerStopping()) {
                    isBuffering = true;
                    if (listener != null) {
                        listener.onWaitingForStream();
                    }
                    openAudioEffectSession();
                    player.load(currentStation, downloadListener, streamVariants);
                }
            };
            preRollPlayer = new PreRollPlayer(
                    context,
                    playerConfig.getPreRollUrl(),
                    playerConfig.getPreRollTitle(),
                    listener,
                    onFinishCallback).start();
        } else if (!isPlayerStopping()) {
            openAudioEffectSession();
            player.load(station, downloadListener, streamVariants);
        }

        final Prefs prefs = Prefs.getInstance(context);
        // The stored limit is in seconds. For example, 1800 s becomes 1,800,000 ms. When it fires,
        // it marks prefs as initialized, reports error -8 to the listener, and stops with
        // stop_after_time.
        if (prefs.isPreventPlayAfterTimeSet()) {
            analyticsTimer.schedule(() -> {
                Prefs.getInstance(context).setInitialized(true);
                if (listener != null) {
                    listener.onError(-8, null);
                }
                stopWithReason("foregroundCheckTimer", "stop_after_time", null, null);
            }, prefs.getPreventPlayAfterTime() * 1000L); // convert sec to ms
        }

        return this;
    }

    /**
     * Clearing playStartTime makes the running counter end on its next tick. The checks go in
     * order: pre-roll, then player, then a pending retry (which fires the timeout listener again),
     * then buffering (which calls the stream job listener's onStart). A pause made through pause()
     * is undone without a fade.
     */
    public void resume() {
        isRetryInProgress = false;
        playStartTime = 0;
        if (preRollPlayer != null) {
            preRollPlayer.resume();
            return;
        }
        if (player != null) {
            if (isPaused) {
                isPaused = false;
                player.resumeWithoutFade();
            } else {
                player.resume();
            }
        } else if (isRetrying) {
            if (rollListener != null) {
                rollListener.onTimeout();
            }
        } else if (isBuffering) {
            if (bufferListener != null) {
                bufferListener.onStart();
            }
        }
    }

    /**
     * Uses the same order as resume. It returns true only when the pre-roll resumed, a pause() was
     * undone, or the player accepted the position. The retry and buffering branches always return
     * false.
     */
    public boolean resumeAt(int position) {
        isRetryInProgress = false;
        playStartTime = 0;
        if (preRollPlayer != null) {
            if (preRollPlayer.isPaused()) {
                return preRollPlayer.resume();
            } else {
                return false;
            }
        }
        if (player != null) {
            if (isPaused) {
                isPaused = false;
                player.resumeWithoutFade();
                return true;
            } else {
                return player.resumeAt(position);
            }
        } else if (isRetrying) {
            if (rollListener != null) {
                rollListener.onTimeout();
            }
        } else if (isBuffering) {
            if (bufferListener != null) {
                bufferListener.onStart();
            }
        }
        return false;
    }

    public boolean seekTo(int seek) {
        return player != null && player.seekToSeconds(seek);
    }

    public void setBuffering(boolean buffering) {
        isBuffering = buffering;
    }

    /**
     * This setter and the two below call the player without a null check, so they need initPlayer
     * first.
     */
    public GalsarelPlayer setVolumeSource(VolumeSource value) {
        player.setVolumeSource(value);
        return this;
    }

    public GalsarelPlayer setPlayerErrorListener(DoneListener value) {
        player.setCallback(value);
        return this;
    }

    public void setOnStopAction(@Nullable Runnable onStopAction) {
        this.onStopAction = onStopAction;
    }

    public GalsarelPlayer setEventBuilder(EventBuilder value) {
        player.setEventBuilder(value);
        return this;
    }

    public void setMuted(boolean buffering) {
        if (player != null) {
            player.setGapless(buffering);
        }
    }

    /**
     * The listener must not be null, because the wrapper calls it without checks. The wrapper
     * reads the listener field at each event, so a later setListener changes the target. Only a
     * player that exists at the time of this call gets the wrapper. The wrapper adds three
     * behaviors: it records buffer progress, takes a wake lock while waiting for the stream, and
     * turns errors into stop reports.
     */
    public GalsarelPlayer setListener(@NonNull PlayerCallbacks value) {
        listener = value;
        if (player != null) {
            player.setListener(new PlayerCallbacks() {
                @Override
                public void onPlaybackEnded(boolean val) {
                    listener.onPlaybackEnded(val);
                }

                @Override
                public void onBeforeChannelPlay() {
                    listener.onBeforeChannelPlay();
                }

                @Override
                public void onBufferReady(int percent) {
                    bufferProgress = percent;
                    listener.onBufferReady(percent);
                }

                @Override
                public void onPositionChanged(long pos) {
                    listener.onPositionChanged(pos);
                }

                @Override
                public void onBitrateChanged(int bitrate) {
                    listener.onBitrateChanged(bitrate);
                }

                @Override
                public void onSeekComplete(int position) {
                    listener.onSeekComplete(position);
                }

                @Override
                public void onBufferTargetChanged(int seconds) {
                    listener.onBufferTargetChanged(seconds);
                }

                @Override
                public void onAudioStarted() {
                    listener.onAudioStarted();
                }

                @Override
                public void onWaitingForStream() {
                    // Takes a wake lock before the listener is told that the stream is awaited.
                    WakeLockManager.getInstance().acquire(context, "onStartWaitingForStream");
                    listener.onWaitingForStream();
                }

                @Override
                public void onTrackChanged(String track) {
                    listener.onTrackChanged(track);
                }

                @Override
                public void onAvailableSecondsChanged(int seconds) {
                    listener.onAvailableSecondsChanged(seconds);
                }

                @Override
                public void onBufferFillChanged(float fill) {
                    listener.onBufferFillChanged(fill);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    // Code 10 is forwarded without a stop report. Code -8 is reported with source
                    // stop_in_bg, and every other code with source "error".
                    if (errorCode != 10) {
                        final String stopSource;
                        if (errorCode == -8) {
                            stopSource = "stop_in_bg";
                        } else {
                            stopSource = "error";
                        }

                        reportStop(stopSource, null, errorCode, null);
                    }

                    listener.onError(errorCode, msg);

                    // The initialized preference ends up true only after error -8 and false after
                    // any other code.
                    Prefs.getInstance(context).setInitialized(errorCode == -8);
                }

                @Override
                public void onPause() {
                    listener.onPause();
                }

                @Override
                public void onResume() {
                    listener.onResume();
                }
            });
        }
        return this;
    }

    /**
     * Also restarts the load clock, so the play time in the stop report counts from this call.
     */
    public GalsarelPlayer setStationId(long value) {
        stationId = value;
        loadStartTime = SystemClock.elapsedRealtime();
        return this;
    }

    public GalsarelPlayer setStation(Station value) {
        currentStation = value;
        return this;
    }

    public GalsarelPlayer setStopReason(int value, String path) {
        if (player != null) {
            player.setStopReason(value, path);
        }
        return this;
    }

    public void setVolume(float value) {
        if (player != null) {
            player.applyChannelVolume(value);
        }
    }

    public GalsarelPlayer setLiveMode(boolean value) {
        hasLiveMetadata = value;
        return this;
    }

    /**
     * Stores the context that the audio-session, prefs and stop helpers rely on. Only versions 1
     * and 2 create a player. With any other value the player is left as it was, while the stop
     * condition below is still set on it.
     */
    public GalsarelPlayer initPlayer(int deviceId, Context context, int streamFreq, int version, int streamFlags) {
        this.context = context;
        if (version == 1) {
            player = new BassPlayer2(deviceId, context, streamFreq).setStartOffset(streamFlags);
        } else if (version == 2) {
            player = new BassPlayer(context, streamFreq);
        }
        // When the preference blocks background play, the condition is true only while
        // PlayerService runs in the foreground. Otherwise it is always true.
        player.setStopCondition(() -> {
            final Prefs prefs = Prefs.getInstance(this.context);
            if (prefs.isPreventPlayInBackground()) {
                return VariousHelper.isServiceForeground(this.context, PlayerService.class);
            }
            return true;
        });
        return this;
    }

    /**
     * An empty URI calls onNoStations and returns before any job starts or anything is reported.
     * Otherwise the load clock and id are recorded, and a StationStartJob is started whose
     * callbacks are forwarded.
     */
    public void loadStream(Context context, String uri, @Nullable StationStartJob.Listener listener, @NonNull String source, long id, boolean clicked, boolean online) {
        bufferListener = listener;
        if (TextUtils.isEmpty(uri)) {
            if (listener != null) {
                listener.onNoStations();
            }
            return;
        }

        loadStartTime = SystemClock.elapsedRealtime();
        stationId = id;
        streamLoader = new StationStartJob(context, queueManager).start(
            uri,
            new StationStartJob.Listener() {
                @Override
                public void onStopped(@Nullable String method, boolean isTimeout) {
                    playStartTime = 0;
                    if (listener != null) {
                        listener.onStopped(method, isTimeout);
                    }
                }

                // Each failure clears playStartTime and sends a stop report with a code. Not found
                // uses -7, while no streams, no stations and a general error each use 5.
                @Override
                public void onNotFound() {
                    playStartTime = 0;
                    reportStop("error", null, -7, null);
                    if (listener != null) {
                        listener.onNotFound();
                    }
                }

                @Override
                public void onWebPlayerStation(Station station) {
                    isBuffering = false;
                    playStartTime = 0;
                    if (listener != null) {
                        listener.onWebPlayerStation(station);
                    }
                }

                @Override
                public void onNoStreamsStation(Station station, boolean clicked) {
                    playStartTime = 0;
                    reportStop("error", null, 5, null);
                    if (listener != null) {
                        listener.onNoStreamsStation(station, clicked);
                    }
                }

                @Override
                public void onNoStations() {
                    playStartTime = 0;
                    reportStop("error", null, 5, null);
                    if (listener != null) {
                        listener.onNoStations();
                    }
                }

                @Override
                public void onStationUpdated(Station station, boolean uriChanged, boolean clicked) {
                    if (listener != null) {
                        listener.onStationUpdated(station, uriChanged, clicked);
                    }
                }

                @Override
                public void onError(String msg) {
                    playStartTime = 0;
                    reportStop("error", null, 5, null);
                    if (listener != null) {
                        listener.onError(msg);
                    }
                }

                @Override
                public void onStreamsReady(Station station, ArrayList<StreamVariant> variants, PlayerConfig config, PlayerConfig defaultConfig, int bhl, int hl) {
                    if (listener != null) {
                        listener.onStreamsReady(station, variants, config, defaultConfig, bhl, hl);
                    }
                }

                @Override
                public void onRecentUpdated(Station station) {
                    if (listener != null) {
                        listener.onRecentUpdated(station);
                    }
                }

                @Override
                public void onStart() {
                    isBuffering = true;

                    if (listener != null) {
                        listener.onStart();
                    }
                }
            },
            new StartOptions.Builder()
                .source(source)
                .startTime(id)
                .userInitiated(clicked)
                .build(),
            online);
    }

    public void fadeOut(@Nullable CompletionCallback value, int targetVolume) {
        if (player != null) {
            player.fadeOut(value, targetVolume);
        }
    }

    public void setNormalization(boolean normalization, boolean value) {
        if (player != null) {
            player.fadeTo(normalization, value);
        }
    }

    /**
     * Records the URI for the stop report and keeps the timeout listener for resume. The
     * controller waits for A2DP when live mode is set, and retries online with a sleep of 1000 and
     * a limit of 120. The forwarded callbacks are skipped once a stop has begun, but the flag
     * changes and stop reports still happen.
     */
    public void startRetryingPlayback(
            String uri,
            Context context,
            @Nullable ReadyListener readyListener,
            @Nullable ProgressListener progressListener,
            @Nullable TimeoutListener timeoutListener,
            @Nullable Cancelable cancelable
    ) {
        currentUri = uri;
        retryStartTime = SystemClock.elapsedRealtime();
        rollListener = timeoutListener;
        preparer = new StartRetryController()
            .setWaitForA2DP(hasLiveMetadata)
            .setReadyListener(() -> {
                isRetrying = false;
                if (readyListener != null && !isPlayerStopping()) {
                    readyListener.onReady();
                }
            })
            .setProgressListener(new ProgressListener() {
                // Both onError and onProgress clear the state and send a stop report with code 17
                // before forwarding.
                @Override
                public void onError(int errorCode) {
                    isBuffering = false;
                    isRetrying = false;
                    playStartTime = 0;

                    reportStop("error", null, 17, null);
                    if (progressListener != null && !isPlayerStopping()) {
                        progressListener.onError(errorCode);
                    }
                }

                @Override
                public void onProgress(int progress) {
                    isBuffering = false;
                    isRetrying = false;
                    playStartTime = 0;

                    reportStop("error", null, 17, null);
                    if (progressListener != null && !isPlayerStopping()) {
                        progressListener.onProgress(progress);
                    }
                }
            })
            .setTimeoutListener(() -> {
                isBuffering = true;
                isRetrying = true;
                if (rollListener != null && !isPlayerStopping()) {
                    rollListener.onTimeout();
                }
            })
            .setOfflineListener(() -> {
                isBuffering = true;
                isRetrying = true;
                if (rollListener != null && !isPlayerStopping()) {
                    rollListener.onTimeout();
                }
            })
            .setCancelable(() -> {
                isRetrying = false;
                isBuffering = false;
                playStartTime = 0;
                if (cancelable != null && !isPlayerStopping()) {
                    cancelable.onCancel();
                }
            })
            .setOnlineRetrySleep(1000)
            .setOnlineRetryLimit(120)
            .start(context);
    }

    /**
     * Sets the stop flag before tearing anything down, so callbacks fired during teardown see
     * isPlayerStopping and stay silent. The pre-roll, retry controller and stream job are each
     * stopped and dropped, and the flags and counter are cleared. reportStop runs before
     * player.stopPlayback so that it reads the player's values first, and the effect session is
     * closed last.
     */
    public void stopPlayback(@Nullable Runnable stopCallback, String source, @Nullable String stopSource, @Nullable String startSource, @Nullable Runnable onFinish) {
        isStopCalled = true;
        if (preRollPlayer != null) {
            preRollPlayer.stop();
            preRollPlayer = null;
        }
        if (preparer != null) {
            preparer.cancel();
            preparer = null;
        }
        if (streamLoader != null) {
            streamLoader.stop(true, "STOP: internal");
            streamLoader = null;
        }
        isRetrying = false;
        isRetryInProgress = false;
        playStartTime = 0;
        isBuffering = false;

        synchronized (timerLock) {
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
        }

        reportStop(
                stopSource,
                startSource != null ? startSource : sourcePlay,
                null,
                onFinish
        );

        if (player != null) {
            player.stopPlayback(stopCallback);
        }
        closeAudioEffectSession();
    }

    public void stopWithReason(String source, @Nullable String stopSource, @Nullable String startSource, @Nullable Runnable onFinish) {
        stopPlayback(null, source, stopSource, startSource, onFinish);
    }

    /**
     * Does nothing when already paused or when there is no player. The time is recorded so that
     * getPausedTime can measure the pause.
     */
    public void pause() {
        if (!isPaused && player != null) {
            isPaused = true;
            pausedAt = SystemClock.elapsedRealtime();
            player.pause();
        }
    }

    /**
     * Resumes only a pause made through pause(), but clears the flag in every case.
     */
    public void unpause() {
        if (isPaused && player != null) {
            player.resumeWithoutFade();
        }
        isPaused = false;
    }

    public void applyEqualizer(boolean value, EqualizerSettings config) {
        if (player != null) {
            player.applyEqualizer(value, config);
        }
    }

    public void setTagsEnabled(boolean value) {
        if (player != null) {
            player.setTagsEnabled(value);
        }
    }

    @NotNull
    @Override
    public String toString() {
        return "GalsarelPlayer{" +
                "isRetryInProgress=" + isRetrying +
                ", bufferingInProgress=" + isBuffering +
                ", isStopCalled=" + isStopCalled +
                ", mBassPlayer=" + player +
                '}';
    }

    public float getBufferFill() {
        if (player != null) {
            return player.getBufferFill();
        }
        return 0f;
    }

    @Nullable
    public String getStreamSource() {
        if (preRollPlayer != null) {
            return preRollPlayer.getMetadata();
        }
        try {
            return player != null ? player.getStreamUrl() : null;
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    public int getCurrentPosition() {
        // Reports 0 while a pre-roll plays, so the main stream position is hidden until it ends.
        // getPlayerDuration does the same with the available seconds.
        return preRollPlayer != null ? 0 : (player != null ? player.getPositionSeconds() : 0);
    }

    public int getBufferPosition() {
        return player != null ? player.getBufferTarget() : 0;
    }

    public int getPlayerDuration() {
        return preRollPlayer != null ? 0 : (player != null ? player.getAvailableSeconds() : 0);
    }

    /**
     * Station tags shown or not from now on (the player's setTagsEnabled).
     */
    public void setShowStationTags(boolean show) {
        if (player != null) {
            player.setTagsEnabled(show);
        }
    }
}
