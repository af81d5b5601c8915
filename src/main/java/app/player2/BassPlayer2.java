/*
 * Plays a station stream with the BASS library while a Downloader writes that stream to a local
 * .rpf file. load starts the engine on a background thread, creates the file and starts the
 * Downloader. The Downloader's progress callbacks track how many seconds are written and call
 * startAt once the start buffer from LimitManager is full. startPlayer opens a channel on the file
 * and plays it through a volume-fade effect on a separate device stream, then installs an end sync
 * and a 500 ms timer that update position, available seconds and the current title from tagMap.
 * Pause and resume follow one of two paths chosen by the keep-audiomix-wakelock preference: one
 * pauses the channel in place, the other frees it and reopens the file at the saved position.
 * State is shared between download callbacks, timer threads, BASS syncs and the main thread, and
 * is guarded in part by several lock objects and synchronized getters.
 */
package app.player2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;
import com.hv.galsarel.proto.CountdownTimer;
import com.hv.galsarel.proto.EventBuilder;
import com.hv.galsarel.proto.prefs.PrefHelper;
import com.hv.galsarel.proto.prefs.Prefs;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import analytics.AnalyticsEvent;
import app.playback.BassEngine;
import app.cover.LogVolumeCurve;
import app.cover.StringUtils;
import app.cover.VariousHelper;
import app.stream.Downloader;
import app.limit.LimitManager;
import util.log.LogHelper;
import app.player3.CompletionCallback;
import app.player3.DoneListener;
import app.player3.EqualizerSettings;
import app.player3.FileDownloadListener;
import app.player3.PlayerCallbacks;
import app.player3.PlayerEventListener;
import app.player3.StreamVariant;
import app.player3.TitleListener;
import app.player3.VolumeSource;
import app.storage.Station;
import app.storage.StationRepository;
import app.notification.TitleCleaner;
import app.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls with no receiver that are not defined here, such as getListener, execute, initStream,
 * isAlarmStream, getWifiLockTimeout, unmute and getStopCondition, resolve to BasePlayer.
 */
@SuppressWarnings({"FloatingPointEquality", "ResultOfMethodCallIgnored", "ConstantConditions"})
public class BassPlayer2 extends BasePlayer {

    // =========================
    // NATIVE HANDLES
    // =========================

    private int channel = 0;
    // Stream created with STREAMPROC_DEVICE that carries the fade effect volumeFxId, so fades act
    // on the device stream rather than on the file channel.
    private int streamHandle = 0;

    // =========================
    // CONTEXT & CORE STATE
    // =========================

    private final Context context;
    // Step by which targetBuffer grows, and also its first value.
    private final int bufferStep;
    private VolumeSource volumeProvider;
    // Notified by delayedTask once load's delay has passed. clearPendingTasks clears it, so any
    // new start or pause cancels the notification.
    private DoneListener playListener;
    // File the Downloader writes and startPlayer reads. load names it, and the first stopPlayback
    // call deletes it.
    private File playFile;
    private File playDir;

    // =========================
    // PLAYBACK POSITION / SYNC
    // =========================

    private final Long startTimeMillis = System.currentTimeMillis();
    // Seconds written to the file, as last reported by onProgress. It is raised to the play
    // position when playback has moved past it.
    private int bufferedSeconds = 0;
    // Seconds the user may seek within. Every write uses Math.max, so it never decreases.
    private int currentSeconds = 0;
    private long streamTime = 0;
    private int maxPosition = 0;
    private int syncCount = 0;
    // Position stored by seekToSeconds while paused. -1 means none, and position reads then go to
    // the channel.
    private int cachedPosition = -1;
    private int lastBitrate = 0;
    // Channel position stored by playUrl in keep-wakelock mode. resumeAt compares its whole
    // seconds with the seek target.
    private double pausedSeconds = 0.0;
    // Position returned by releasePlayback when playUrl frees the channel. resumeAt reopens the
    // file near it and then sets it back to 0.
    private double pausedPosition = 0.0;
    // Last position read from a live channel. It is used when the live value reads 0, for example
    // after the channel has been freed.
    private double lastPositionSeconds = 0.0;

    // =========================
    // THREADING / TIMERS
    // =========================

    private Thread startThread;
    private Timer stopTimer;
    private final Object stopLock = new Object();
    // 500 ms polling timer created by each startPlayer run and cancelled under timerLock.
    private Timer bufferTimer;
    private final Object timerLock = new Object();

    // =========================
    // DOWNLOAD / BUFFERING
    // =========================

    private Downloader downloader;
    private final Object downloaderLock = new Object();
    private final Integer downloadLimit = null;
    // Buffer target reported to the listener. It grows in bufferStep jumps until it passes the
    // available seconds, so step 30 with 65 available goes 30, 60, 90.
    private int targetBuffer = 0;
    // Read from preferences in load. A download that ends with fewer seconds than this is an
    // error, and resumeAt needs at least this much to reopen the file.
    private int minBufferSeconds = 5;
    // Set to max(minBufferSeconds, 5) in load. currentSeconds trails bufferedSeconds by this many
    // seconds.
    private int bufferSeconds = 5;
    // Read from the max_download_time preference and passed to the Downloader as its buffer size.
    private int maxDownloadTime = 0;

    // =========================
    // STREAM / METADATA
    // =========================

    private String currentTag = null;
    private String lastTag = null;
    private boolean showTags = true;

    private Station station = null;
    private ArrayList<StreamVariant> stationStreams = null;
    // Titles keyed by the file byte position where they start, kept in insertion order and guarded
    // by positionLock.
    private final LinkedHashMap<Long, String> tagMap = new LinkedHashMap<>();
    private final Object positionLock = new Object();

    // =========================
    // AUDIO OUTPUT / VOLUME
    // =========================

    private int stopReason = 0;
    // Volume target on a 0 to 100 scale. In fadeTo, 100 or more maps to full volume 1.0 and lower
    // values go through LogVolumeCurve.
    private float volumeTarget = 100;
    // Buffer level from 0 to 1. Before the first start it is the share of the start buffer that is
    // filled; afterwards it is the share lying ahead of the play position.
    private float bufferFill = 0.0f;
    // Fade-in length in seconds from setFadeInSeconds. When it is nonzero, startPlayer starts at
    // zero volume and fades in through fadeToVolume.
    private int volumeFadeStep = 0;

    // =========================
    // FX / EQUALIZER
    // =========================

    private EqualizerSettings equalizer;
    // Effect handles on the file channel. 0 means the effect is not set, and applyEqualizer
    // creates it on demand.
    private int eqFxId = 0;
    private int volumeFxIdTwo = 0;
    private int compressorFxId = 0;

    // Fade effect on streamHandle. Every fade and direct volume change in this class writes its
    // parameters.
    private int volumeFxId = 0;
    // Reused parameter object. Its lBand keeps the last band written by setEqBand.
    private final BASS_FX.BASS_BFX_PEAKEQ peakEq = new BASS_FX.BASS_BFX_PEAKEQ();
    private final BASS_FX.BASS_BFX_VOLUME volumeParams = new BASS_FX.BASS_BFX_VOLUME();
    private final BASS.BASS_FX_VOLUME_PARAM fadeParams = new BASS.BASS_FX_VOLUME_PARAM();

    // =========================
    // LIFECYCLE / FLAGS
    // =========================

    private boolean finished = false;
    private boolean stopped = false;
    // Set while a seek restart is in progress. startPlayer reports onSeekComplete for it, skips
    // the fade-in, and then clears it.
    private boolean seekPending = false;
    private boolean seekable = false;
    // Set by the pause paths and cleared by the resume paths. It keeps progress callbacks from
    // starting playback or reporting fill while paused.
    public boolean pausedByUser = false;

    // =========================
    // BUFFER LIMITS
    // =========================

    private final LimitManager bufferCalc;

    // =========================
    // LOGGING / UI CALLBACK
    // =========================

    private final CountdownTimer delayedTask;
    private int stallCount = 0;
    // Counts end syncs that occurred before stop was called; getInterruptCount returns it.
    private int restartCount = 0;
    private EventBuilder logger = new EventBuilder("BassPlayer");
    private final LogHelper.TagBuilder tagBuilder;
    // Carries delayed title posts. releasePlayback and stopPlayback clear it, so a pending title
    // is dropped.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Carries the delayed completion callback of fadeOut; fadeTo and later fadeOut calls remove a
    // pending one.
    private final Handler fadeHandler = new Handler(Looper.getMainLooper());

    // Counts end syncs and feeds getStartBufferSeconds. It is reset when the previous end lies
    // further back than the Wi-Fi lock timeout.
    private int attemptCount = 0;
    private long lastSyncTime = 0;

    private java.lang.Runnable fadeRunnable = null;

    private long fadeStartTime = 0;
    // Milliseconds of fade-in added up at each end sync, so fadeToVolume can continue with only
    // the time that remains.
    private long volumeFadeElapsed = 0;

    private long pausedElapsed = 0;
    private long startedAt = 0;

    // Set when onProgress triggers the first start, so later progress calls do not start playback
    // again.
    private boolean bufferedReady = false;

    private int startOffset;

    /* **************************************** */

    private final PlayerEventListener streamListener = new PlayerEventListener() {
        @Override
        public void onSourceChanged(String tag, long position) {
            // A position seen again replaces its title but keeps its original place in the
            // LinkedHashMap order.
            synchronized (positionLock) {
                tagMap.put(position, tag);
            }
        }

        @Override
        public void onProgress(Double time, int bitrate, long streamTime) {

            // Seconds written so far. Fractions are dropped by intValue.
            bufferedSeconds = time.intValue();
            BassPlayer2.this.streamTime = streamTime;

            // Seconds that lie safely behind the write point. For example, 40 written with
            // bufferSeconds 5 gives 35.
            int trailingSeconds = bufferedSeconds - bufferSeconds;

            currentSeconds = Math.max(trailingSeconds, currentSeconds);

            // Grows the target past the available seconds. For example, target 30, step 30 and 65
            // available ends at 90 after one report to the listener.
            if (currentSeconds > targetBuffer) {
                do {
                    targetBuffer += bufferStep;
                }
                while (currentSeconds > targetBuffer);
                if (getListener() != null) {
                    getListener().onBufferTargetChanged(targetBuffer);
                }
            }

            if (getListener() != null) {
                getListener().onAvailableSecondsChanged(currentSeconds);
                // onBitrateChanged fires only on change. refreshFileStats also overwrites lastBitrate with
                // the file bitrate.
                if (bitrate != lastBitrate) {
                    getListener().onBitrateChanged(bitrate);
                }
                lastBitrate = bitrate;
            }

            if (!bufferedReady) {
                // Progress toward the initial buffer threshold
                int initialBufferTarget = getStartBufferSeconds();
                if (bufferedSeconds <= initialBufferTarget) {
                    // Before the first start, this is the fraction of the start buffer filled. For
                    // example, 3 of 10 s gives 3 / 0.1 / 100 = 0.3. It is also what getBufferFill
                    // returns.
                    bufferFill = (float) bufferedSeconds / (initialBufferTarget / 100f) / 100f;
                    if (getListener() != null && !pausedByUser && !isStopCalled()) {
                        getListener().onBufferFillChanged(bufferFill);
                    }
                }
            } else if (isPrepared()) {
                int targetSize = getStartBufferSeconds();
                int positionSeconds = getPositionSeconds();
                // A play position past the written data counts as written, so the amount ahead is
                // never negative.
                if (positionSeconds > bufferedSeconds) {
                    bufferedSeconds = positionSeconds;
                }
                float aheadPercent = Math.min(100f, (bufferedSeconds - positionSeconds) * 100f / targetSize);
                bufferFill = aheadPercent / 100f;
                if (getListener() != null && !pausedByUser && !isStopCalled()) {
                    getListener().onBufferFillChanged(bufferFill);
                }
            }

            // Starts playback from 0 once a start buffer is written, unless the user has paused or
            // a channel already exists.
            if (!bufferedReady) {
                if (bufferedSeconds >= getStartBufferSeconds()) {
                    if (!pausedByUser && getHandle() == 0) {
                        Condition condition = getStopCondition();
                        // When the stop condition fails, the listener gets error -8 and the player
                        // stops instead of starting.
                        if (condition != null && !condition.check()) {
                            getListener().onError(-8, null);
                            stopNow();
                            return;
                        }
                        // Set before startAt so later progress calls skip this block.
                        bufferedReady = true;
                        startAt(0, false, false);
                    }
                }
            }

            if (downloadLimit != null && currentSeconds > 0) {
                if (currentSeconds >= downloadLimit) {
                    synchronized (downloaderLock) {
                        if (downloader != null) {
                            downloader.stop();
                        }
                    }
                    return;
                }
            }
        }

        @Override
        public void onStateChanged(boolean active, int errorCode) {
            if (!active) {
                int sizeBytes = 0;
                // A missing or empty file means nothing playable was written, so the downloader
                // code is mapped to a listener error code (unlisted codes become 2) and the player
                // stops.
                if (!playFile.exists() || playFile.length() <= sizeBytes) {
                    PlayerCallbacks callbacks = getListener();
                    if (callbacks != null && !isStopCalled()) {
                        if (errorCode == 9)
                            callbacks.onError(11, null);
                        else if (errorCode == 13)
                            callbacks.onError(12, null);
                        else if (errorCode == 15)
                            callbacks.onError(13, null);
                        else if (errorCode == 21)
                            callbacks.onError(-5, null);
                        else if (errorCode == 18)
                            callbacks.onError(-3, null);
                        else if (errorCode == 19)
                            callbacks.onError(-4, null);
                        else
                            callbacks.onError(2, null);
                    }
                    setStopReason(5, "ERROR_PLAY");
                    stopNow();
                    return;
                }

                // Less audio than minBufferSeconds is a failure, except when the error code is 16.
                if (bufferedSeconds < minBufferSeconds && errorCode != 16) {
                    setStopReason(8, "Download finish 1");
                    if (getListener() != null) {
                        getListener().onError(2, null);
                    }
                    stopNow();
                    return;
                }

                // Otherwise the written length becomes the final target and the available seconds.
                targetBuffer = bufferedSeconds;
                if (getListener() != null) {
                    getListener().onBufferTargetChanged(targetBuffer);
                }
                if (getListener() != null) {
                    getListener().onAvailableSecondsChanged(bufferedSeconds);
                }

                if (getListener() != null) {
                    getListener().onError(errorCode == 6 ? 7 : 10, null);
                }

                // Code 16 keeps the player alive and starts playback from 0 if it never began.
                // Every other code stops the player.
                setStopReason(errorCode == 16 ? 7 : 5, "Download finish 2");

                if (errorCode == 16 && !bufferedReady) {
                    startAt(0, false, false);
                } else if (errorCode != 16) {
                    stopNow();
                }
            } else if (stopReason == 0) {
                setStopReason(1, "Stream Fetch Finish (user interrupt)");
            }
        }

        @Override
        public void onCompleted() {
            stallCount++;
        }
    };

    /* **************************************** */

    private final TitleListener urlListener = new TitleListener() {
        @Override
        public void onTitle(@NonNull String url) {
            if (station == null || station.isUserLocalStation()) {
                return;
            }
            StationRepository stationRepo = new StationRepository();
            stationRepo.setContext(context);
            station.stream_url = url;
            // Takes the label of the first variant whose url matches exactly.
            for (StreamVariant streamVariant : stationStreams) {
                if (url.equals(streamVariant.url)) {
                    station.stream_url_label = streamVariant.labelUrl;
                    break;
                }
            }
            // Falls back to the first variant's label only when the station still has no label. A
            // label from an earlier call is kept.
            if (station.stream_url_label == null && !stationStreams.isEmpty()) {
                station.stream_url_label = stationStreams.get(0).labelUrl;
            }

            stationRepo.updateStationAsync(station, new String[]{"stream_url", "stream_url_label"});
        }
    };

    // Only stores configuration; nothing plays until load. The equalizer is loaded from
    // preferences only when player_equalizer is on.
    public BassPlayer2(int bufferStep, Context context, int downloaderMode) {
        setMode(downloaderMode);
        this.bufferStep = bufferStep;
        this.targetBuffer = bufferStep;
        this.context = context;

        // The hash code in hex tells log lines from separate instances apart.
        tagBuilder = LogHelper.create(new String[]{"BassPlayer", Integer.toHexString(hashCode())});

        Prefs prefs = Prefs.getInstance(context);
        if (prefs.getBoolean("player_equalizer", false)) {
            equalizer = EqualizerSettings.loadCurrent(prefs);
        }

        bufferCalc = new LimitManager();
        delayedTask = new CountdownTimer(this::isStopCalled);
    }

    // =========================
    // EQUALIZER (GEQ)
    // =========================

    private void setEqBandGain(int band, float gain) {
        // Reads the band's current parameters first, so only the gain changes. Without an eq
        // effect nothing happens.
        if (eqFxId != 0) {
            BASS_FX.BASS_BFX_PEAKEQ eq = new BASS_FX.BASS_BFX_PEAKEQ();
            eq.lBand = band;
            BASS.BASS_FXGetParameters(eqFxId, eq);
            eq.fGain = gain;
            BASS.BASS_FXSetParameters(eqFxId, eq);
        }
    }

    // =========================
    // AUDIO OUTPUT / VOLUME
    // =========================

    private synchronized void setChannel(int value) {
        // Effect ids belong to the channel they were set on. When the handle changes and an
        // equalizer is set, they are dropped and created again. For a handle of 0,
        // applyEqualizer returns early and leaves the ids at 0.
        channel = value;
        if (equalizer != null) { // restore effects
            removeAllFx();
            applyEqualizer(true, equalizer);
        }
    }

    // Does nothing without a channel. With player_alarm_volume_fade_method at 1, which is the
    // default, attribute id 16777218 is written instead of BASS_ATTRIB_VOL.
    private void setChannelVolume(float volume) {
        if (getHandle() != 0) {
            volume = VariousHelper.roundToFourDecimals(volume);
            Prefs prefs = Prefs.getInstance(context);
            int volMethod = BASS.BASS_ATTRIB_VOL;
            if (prefs.getInt("player_alarm_volume_fade_method", 1) == 1) {
                volMethod = 16777218;
            }
            BASS.BASS_ChannelSetAttribute(getHandle(), volMethod, volume);
        }
    }

    // Sets the device fade effect straight to the mapped level, with zero fade time, so the change
    // takes effect at once. Callers pass 0 to 100 values.
    private void setVolumeCurve(float volume) {
        volume = LogVolumeCurve.toLogVolume(volume);

        fadeParams.fCurrent = 0.0f;
        fadeParams.fTarget = volume;
        fadeParams.fTime = 0.0f;
        fadeParams.lCurve = getFadeCurve();
        BASS.BASS_FXSetParameters(volumeFxId, fadeParams);
    }

    // =========================
    // PLAYBACK / SEEK
    // =========================

    private void startAt(double position, boolean seekFlag, boolean skipParamUpdate) {
        // Always resets the previous channel when one is active, paused or prepared.
        startPlayer(position, seekFlag, skipParamUpdate, false);
    }

    // Opens a new channel on playFile at position and plays it, replacing the current one unless
    // skipReset is set. seekFlag forces the volume path and reports onResume; keepPlaying sets the
    // volume directly instead of fading in. It returns early with error 3 when the file is
    // missing, silently when stop was called, and with error 2 when the channel cannot be created.
    @SuppressLint("DefaultLocale")
    private void startPlayer(double position, boolean seekFlag, boolean keepPlaying, boolean skipReset) {

        long start = SystemClock.elapsedRealtime();
        // Cancels the delayed DoneListener call, so a restart does not also fire it.
        clearPendingTasks();

        // Holds finished from before the reset. It decides whether the title is announced again
        // and whether the fade-in resumes part way.
        boolean isFinish = finished;
        boolean stopChannel = !skipReset && (isActive() || isChannelPaused() || isPrepared());

        if (playFile == null || !playFile.exists()) {
            if (getListener() != null) {
                getListener().onError(3, null);
            }
            return;
        }

        if (isStopCalled()) {
            return;
        }

        finished = false;
        // Drops a position stored while paused, so position reads come from the new channel.
        cachedPosition = -1;

        start = System.currentTimeMillis();

        if (stopChannel) {
            stopChannel(null);
        }

        // setChannel also recreates the equalizer effects on the new handle.
        setChannel(BassEngine.createFileStream(playFile));

        if (getHandle() == 0) {
            seekPending = false;
            if (isStopCalled()) {
                int errorCode = BASS.BASS_ErrorGetCode();
                return;
            }
            int errorCode = BASS.BASS_ErrorGetCode();
            if (getListener() != null) {
                getListener().onError(2, null);
            }
            return;
        }

        if (streamHandle == 0) {
            streamHandle = BASS.BASS_StreamCreate(0, 2, 0, BASS.STREAMPROC_DEVICE, 0);
            volumeFxId = BASS.BASS_ChannelSetFX(streamHandle, BASS.BASS_FX_VOLUME, 0);
        }

        if (equalizer != null) {
            applyEqualizer(true, equalizer);
        }
        // Positions at or below 0 start from the beginning of the file.
        if (position > 0) {
            long bytes = BASS.BASS_ChannelSeconds2Bytes(getHandle(), position);
            BASS.BASS_ChannelSetPosition(getHandle(), bytes, BASS.BASS_POS_BYTE);
        }

        // Volume used when no fade is run: the VolumeSource level (1.0 without one), or 0 when a
        // fade-in length is set.
        float smallVolValue;
        if (volumeFadeStep == 0) {
            if (volumeProvider != null) {
                smallVolValue = volumeProvider.getVolume();
            } else {
                smallVolValue = 1.0f;
            }
            tagBuilder.debug("startPlayer, from onGradualMuteValue setVolValue=" + smallVolValue);
        } else {
            smallVolValue = 0.0f;
        }

        int playVolumeIncrement = volumeFadeStep;
        boolean volumeFadeAlarm = playVolumeIncrement > 0;
        if (volumeFadeAlarm) {
            tagBuilder.debug("startPlayer, volumeFadeAlarm, playVolumeIncrement=" + volumeFadeStep);
            fadeToVolume(volumeFadeStep, volumeTarget, isFinish);
        }

        // A normal start fades in from silence over 0.5 s. A start with keepPlaying, a fade-in
        // length or a pending seek sets the level directly, and a level of 0 leaves the effect as
        // it is.
        if (!volumeFadeAlarm && !seekPending || seekFlag) {
            if (!keepPlaying) {
                tagBuilder.debug("startPlayer, startSmoothVolumeUp");
                fadeTo(true, false);
            } else {
                tagBuilder.debug("startPlayer, setVolValue=" + smallVolValue);
                if (smallVolValue > 0) {
                    setVolumeCurve(smallVolValue * 100);
                }
            }
        } else {
            tagBuilder.debug("startPlayer, setVolValue=" + smallVolValue);
            if (smallVolValue > 0) {
                setVolumeCurve(smallVolValue * 100);
            }
        }

        if (getListener() != null) {
            getListener().onBeforeChannelPlay();
        }
        // On a play failure, an analytics event with the BASS error name is sent and the listener
        // gets error 2.
        if (!BASS.BASS_ChannelPlay(getHandle(), false)) {
            seekPending = false;

            Logger.dispatchMessage(new AnalyticsEvent("Audio Play Error").putProperty("Station", station)
                .putProperty("Bass Error", BassEngine.errorName(BASS.BASS_ErrorGetCode())));
            if (getListener() != null) {
                getListener().onError(2, null);
            }
        } else {
            // Stop was called while starting, so the new channel is freed at once.
            if (isStopCalled()) {
                BASS.BASS_StreamFree(getHandle());
                return;
            }

            if (getListener() != null && !isStopCalled()) {
                getListener().onAudioStarted();
            }

            // For a start that is not a seek, reports the position and the title. The title is
            // posted 100 ms later, and not at all when restarting after finished.
            if (!seekPending && getListener() != null) {
                if (showTags) {
                    currentTag = findTagAt(BASS.BASS_StreamGetFilePosition(getHandle(), BASS.BASS_FILEPOS_CURRENT));
                }
                if (getListener() != null) {
                    getListener().onPositionChanged((int) position);
                }
                if (showTags) {
                    if (!isFinish && getListener() != null) {
                        if (currentTag == null) {
                            currentTag = findTagAt(BASS.BASS_StreamGetFilePosition(getHandle(), BASS.BASS_FILEPOS_CURRENT));
                        }
                        if (getListener() != null) {
                            if (!isStopCalled()) {
                                mainHandler.postDelayed(() -> {
                                    PlayerCallbacks listener = getListener();
                                    if (listener != null && !isStopCalled()) {
                                        listener.onTrackChanged(currentTag);
                                    }
                                }, 100);

                            }
                        }
                    }
                    // Stored so the timer reports onTrackChanged only for a later change.
                    lastTag = currentTag;
                } else {
                    if (getListener() != null) {
                        if (!isStopCalled()) {
                            getListener().onTrackChanged(null);
                        }
                    }
                }
            }

            // A seek restart reports the new position through onSeekComplete. It reports onResume
            // when seekFlag is set, and the title when restarting after finished.
            if (seekPending && getListener() != null) {
                double seconds = getPlaybackSeconds();
                if (seconds == 0) {
                    seconds = getLastSeconds();
                }
                if (seekFlag && getListener() != null) {
                    getListener().onResume();
                }
                if (isFinish) {
                    if (showTags) {
                        currentTag = findTagAt(BASS.BASS_StreamGetFilePosition(getHandle(), BASS.BASS_FILEPOS_CURRENT));
                    }
                    if (getListener() != null) {
                        getListener().onPositionChanged((int) position);
                    }
                    if (showTags && getListener() != null) {
                        if (currentTag == null) {
                            currentTag = findTagAt(BASS.BASS_StreamGetFilePosition(getHandle(), BASS.BASS_FILEPOS_CURRENT));
                        }
                        if (getListener() != null && !isStopCalled()) {
                            getListener().onTrackChanged(currentTag);
                        }
                    }
                }
                if (getListener() != null) {
                    getListener().onSeekComplete((int) seconds);
                }
            }

            seekPending = false;

            BassPlayer2 self = this;
            // Runs when the channel reaches the end of the data. The startTimeMillis user value is
            // compared below, so the main branch acts only for this instance's syncs.
            BASS.BASS_ChannelSetSync(getHandle(), BASS.BASS_SYNC_END, 0, (syncHandle, channel, data, user) -> {
                if (!self.isStopCalled()) {
                    self.restartCount++;
                }

                // Adds the time since the fade started, so a later start can continue the fade-in
                // with only what remains.
                if (self.fadeStartTime > 0) {
                    long now = SystemClock.elapsedRealtime();
                    long delta = now - self.fadeStartTime;
                    self.volumeFadeElapsed += delta;
                }

                // Stored before the channel is cleared below, so getLastSeconds still returns
                // where playback stopped.
                self.lastPositionSeconds = self.getPlaybackSeconds();

                if (self.startTimeMillis.equals(user)) {

                    self.syncCount++;
                    self.attemptCount++;

                    // Reset the attempt counter when the previous end was long ago
                    if (self.lastSyncTime > 0 &&
                        (SystemClock.elapsedRealtime() - self.lastSyncTime) > self.getWifiLockTimeout(self.context)) {
                        self.attemptCount = 0;
                        self.lastSyncTime = 0;
                    }
                    self.lastSyncTime = SystemClock.elapsedRealtime();

                    // At the download limit, the player marks itself finished, reports it is
                    // waiting for the stream and stops the downloader. Otherwise it stores reason
                    // 6 when the downloader is still fetching or 5 when not, reports
                    // onPlaybackEnded and stops.
                    if (self.isDownloadComplete()) {
                        self.finished = true;
                        self.bufferFill = 0f;

                        self.currentSeconds = Math.max(self.currentSeconds, self.bufferedSeconds);

                        if (!Prefs.getInstance(self.context).isKeepAudiomixWakelock()) {
                            self.releasePlayback("SYNC END");
                        }

                        PlayerCallbacks cb = self.getListener();
                        if (cb != null) {
                            cb.onAvailableSecondsChanged(self.currentSeconds);
                            cb.onWaitingForStream();
                            if (!self.isStopCalled()) {
                                cb.onBufferFillChanged(self.bufferFill);
                            }
                        }

                        Downloader currentDownloader = self.downloader;
                        if (currentDownloader != null) {
                            currentDownloader.stop();
                        }

                    } else {
                        boolean complete = false;
                        synchronized (downloaderLock) {
                            complete = downloader != null && downloader.isFetching();
                        }
                        if (complete) {
                            self.setStopReason(6, "BASS_SYNC_END");
                        } else {
                            self.setStopReason(5, "BASS_SYNC_END");
                        }

                        PlayerCallbacks cb = self.getListener();
                        if (cb != null) {
                            cb.onPlaybackEnded(complete);
                        }

                        self.stopNow();
                    }
                }
                // Written directly rather than through setChannel, so the effect ids and the
                // equalizer step are left alone.
                self.channel = 0;
            }, startTimeMillis);

            // Polls every 500 ms after a 50 ms delay, replacing any timer from an earlier start.
            synchronized (timerLock) {
                if (bufferTimer != null) {
                    bufferTimer.cancel();
                }
                bufferTimer = new Timer();
                bufferTimer.schedule(new TimerTask() {
                    double lastSeconds = 0.0D;

                    @Override
                    public void run() {
                        if (isStopCalled()) {
                            cancel();
                            return;
                        }
                        // Keeps running after the channel is freed for as long as isPrepared
                        // holds, using the last stored position.
                        if (getHandle() != 0 || isPrepared()) {
                            double playbackSeconds = getPlaybackSeconds();
                            if (playbackSeconds == 0) {
                                playbackSeconds = getLastSeconds();
                            }

                            // -1 means BASS could not give a position, so the tick is skipped.
                            if (playbackSeconds != -1) {
                                maxPosition = Math.max(maxPosition, (int) playbackSeconds);
                                if ((int) playbackSeconds > currentSeconds) {
                                    currentSeconds = Math.max((int) playbackSeconds, currentSeconds);
                                    PlayerCallbacks listener = getListener();
                                    if (listener != null) {
                                        listener.onAvailableSecondsChanged(currentSeconds);
                                    }
                                }
                                // Each change of position while not user-paused is sent as
                                // onSeekComplete, which serves as a regular position update.
                                if (lastSeconds != playbackSeconds && !isPausedByUser()) {
                                    PlayerCallbacks listener = getListener();
                                    if (listener != null) {
                                        listener.onSeekComplete((int) playbackSeconds);
                                    }
                                }
                                lastSeconds = playbackSeconds;
                                // While finished, restarts at the last position once a start
                                // buffer lies ahead. For example, limit 10, 70 written and
                                // position 58 give 12, so playback restarts at 58.
                                if (finished) {
                                    PlayerCallbacks listener = getListener();
                                    if (listener != null) {
                                        listener.onAvailableSecondsChanged(currentSeconds);
                                    }

                                    int limitSeconds = getStartBufferSeconds();
                                    if (bufferedSeconds - playbackSeconds >= limitSeconds) {
                                        // Cancels this timer before startAt, which creates a new
                                        // one.
                                        synchronized (timerLock) {
                                            if (bufferTimer != null) {
                                                bufferTimer.cancel();
                                                bufferTimer = null;
                                            }
                                        }
                                        startAt(playbackSeconds, false, true);
                                        return;
                                    }
                                } else if (showTags && getHandle() != 0) {
                                    long tagPosition = BASS.BASS_StreamGetFilePosition(getHandle(), BASS.BASS_FILEPOS_CURRENT);
                                    if (tagPosition > -1) {
                                        currentTag = findTagAt(tagPosition);
                                        if (!StringUtils.equalsNullSafe(currentTag, lastTag)) {
                                            if (!isStopCalled()) {
                                                PlayerCallbacks callbacks = getListener();
                                                if (callbacks != null) {
                                                    if (!isStopCalled()) {
                                                        callbacks.onTrackChanged(currentTag);
                                                    }
                                                }
                                            }
                                        }
                                        lastTag = currentTag;
                                    }
                                }
                            }
                        }
                    }
                }, 50, 500);
            }

            // Reads the file's bitrate and duration again and reports the updated seconds and
            // target.
            if (!isStopCalled() && getListener() != null) {
                refreshFileStats();
                PlayerCallbacks listener = getListener();
                if (listener != null) {
                    listener.onAvailableSecondsChanged(currentSeconds);
                    listener.onBufferTargetChanged(targetBuffer);
                }
            }
        }
    }

    private void stopChannel(@Nullable java.lang.Runnable releaseCallback) {
        releaseStream(releaseCallback, true);
    }

    // Mutes the channel, then frees the fade effect, the device stream and the channel. When
    // asyncRelease is true this runs through BasePlayer.execute; otherwise it runs on the calling
    // thread. Handles are copied first because the fields are reset below before async work runs,
    // and the callback is delivered on the main thread.
    private void releaseStream(@Nullable final java.lang.Runnable releaseCallback, boolean asyncRelease) {
        final int handle = getHandle();
        if (handle != 0) {
            setChannelVolume(0.0f);

            final int localStream = streamHandle;
            final int localFx = volumeFxId;

            final java.lang.Runnable releaseWork = () -> {
                BASS.BASS_ChannelRemoveFX(localStream, localFx);
                BASS.BASS_StreamFree(localStream);
                BASS.BASS_StreamFree(handle);

                if (releaseCallback != null) {
                    if (VariousHelper.isMainThread()) {
                        releaseCallback.run();
                    } else {
                        Handler mh = new Handler(Looper.getMainLooper());
                        mh.post(releaseCallback);
                    }
                }
            };

            if (asyncRelease) {
                BasePlayer.execute(releaseWork);
            } else {
                releaseWork.run(); // Runs synchronously on the calling thread
            }
        }

        // Cleared at once, even when the free runs later. Written directly, so setChannel's
        // equalizer step does not run.
        channel = 0;
        currentTag = null;
        synchronized (timerLock) {
            if (bufferTimer != null) {
                bufferTimer.cancel();
                bufferTimer = null;
            }
        }
    }

    // Fades the device volume to atVolume (0 to 100, log-mapped) over secs seconds, and returns at
    // once when that much fade time has already passed. When active is set after an earlier end,
    // only the rest is faded: secs 30 with 12000 ms elapsed fades over 18 s. A fresh start fades
    // from silence, and the active paths marked -1 start from the current level.
    private void fadeToVolume(int secs, float atVolume, boolean active) {
        if (volumeFadeElapsed >= secs * 1000L) {
            return;
        }

        float targetVolume = LogVolumeCurve.toLogVolume(atVolume);

        float offset = 0.0f;
        float fadeTime = secs;
        if (active) {
            if (volumeFadeElapsed > 0) {
                fadeTime -= volumeFadeElapsed / 1000.0f;
                if (!Prefs.getInstance(context).isKeepAudiomixWakelock()) {
                    setVolumeCurve(atVolume);
                } else {
                    offset = -1f;
                }
            } else {
                offset = -1f;
            }
        }

        fadeParams.fCurrent = offset;
        fadeParams.fTarget = targetVolume;
        fadeParams.fTime = fadeTime;
        fadeParams.lCurve = getFadeCurve();
        BASS.BASS_FXSetParameters(volumeFxId, fadeParams);
        fadeStartTime = SystemClock.elapsedRealtime();
    }

    // Duration of the audio written so far. It is 0 when there is no file, and negative values are
    // clamped to 0.
    private double getFileDurationSeconds() {
        if (playFile != null && playFile.exists()) {
            BassEngine.StreamInfo streamInfo = BassEngine.getFileInfo(playFile);
            return Math.max(streamInfo.seconds, 0);
        }

        return 0;
    }

    // Deletes the other .rpf files in the play directory on a new thread, keeping currentFile.
    private void cleanupOldFiles(File currentFile) {
        Thread cleaningThread = new Thread(() -> {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            File[] files = PrefHelper.getPlayDir(context).listFiles((dir, name) -> name.endsWith(".rpf"));

            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file != null && file.exists() && !file.equals(currentFile)) {
                        file.delete();
                    }
                }
            }
        });
        cleaningThread.start();
    }

    // Drops the DoneListener and cancels its scheduled call.
    private void clearPendingTasks() {
        playListener = null;
        delayedTask.cancel();
    }

    // Ids are zeroed even when nothing was removed, so applyEqualizer creates them again.
    private void removeAllFx() {
        if (eqFxId != 0) {
            BASS.BASS_ChannelRemoveFX(getHandle(), eqFxId);
        }
        eqFxId = 0;
        if (volumeFxIdTwo != 0) {
            BASS.BASS_ChannelRemoveFX(getHandle(), volumeFxIdTwo);
        }
        volumeFxIdTwo = 0;
        if (compressorFxId != 0) {
            BASS.BASS_ChannelRemoveFX(getHandle(), compressorFxId);
        }
        compressorFxId = 0;
    }

    // Removes the channel effects and frees the fade effect, the device stream and the channel
    // synchronously. It returns the position in seconds if the channel was playing and 0
    // otherwise, including for a paused channel. setChannel(0) clears the handle; its equalizer
    // step returns early at 0.
    private double releasePlayback(String performedAction) {
        mainHandler.removeCallbacksAndMessages(null); // Drop pending title updates
        removeAllFx();

        double lastPositionSeconds = 0;

        int handle = getHandle();

        if (handle != 0) {
            if (BASS.BASS_ChannelIsActive(handle) == BASS.BASS_ACTIVE_PLAYING) {
                long bytes = BASS.BASS_ChannelGetPosition(getHandle(), BASS.BASS_POS_BYTE);
                lastPositionSeconds = BASS.BASS_ChannelBytes2Seconds(getHandle(), bytes);
            }
            BASS.BASS_ChannelRemoveFX(streamHandle, volumeFxId);
            BASS.BASS_StreamFree(streamHandle);
            BASS.BASS_StreamFree(handle);
            setChannel(0);
            streamHandle = 0;
            volumeFxId = 0;
        }

        return lastPositionSeconds;
    }

    // =========================
    // TAG / METADATA
    // =========================

    private String findTagAt(long position) {
        // Returns the title of the last start position that is not past position, scanning in
        // insertion order. Keys 0, 5000 and 9000 with position 7000 give the 5000 title, and a
        // position before the first key gets the first title.
        synchronized (positionLock) {
            if (tagMap.size() > 0) {
                Iterator<Long> iterator = tagMap.keySet().iterator();
                long previous = iterator.next();
                while (iterator.hasNext()) {
                    final Long lastPos = iterator.next();
                    if (lastPos > position) {
                        break;
                    }
                    previous = lastPos;
                }
                return TitleCleaner.cleanSeparator(tagMap.get(previous));
            } else {
                return null;
            }
        }
    }

    // Reads the bitrate and duration of the file. At the download limit, the target grows past the
    // duration in steps: target 30, step 30 and 75 s go 60, then 90. Otherwise the target becomes
    // the duration, and currentSeconds is raised to it.
    private double refreshFileStats() {
        if (playFile == null) {
            return 0;
        }
        BassEngine.StreamInfo streamInfo = BassEngine.getFileInfo(playFile);

        lastBitrate = streamInfo.bitrate;

        double duration = streamInfo.seconds;
        duration = Math.max(duration, 0);
        if (isDownloadComplete()) {
            if (duration > targetBuffer) {
                while (duration > (targetBuffer += bufferStep))
                    ;
                if (getListener() != null) {
                    getListener().onBufferTargetChanged(targetBuffer);
                }
            }
        } else {
            currentSeconds = Math.max((int) duration, currentSeconds);
            targetBuffer = (int) duration;
        }
        return duration;
    }

    // Start buffer in seconds from LimitManager, based on how many end syncs have happened.
    private int getStartBufferSeconds() {
        return bufferCalc.getLimit(context, attemptCount);
    }

    // Curve 0 is used only when player_alarm_volume_fade_method is 2; any other value gives 1.
    private int getFadeCurve() {
        Prefs prefs = Prefs.getInstance(context);
        if (prefs.getInt("player_alarm_volume_fade_method", 1) != 2) {
            return 1;
        }
        return 0;
    }

    // Sets the center frequency for bands 0 to 4 (60, 230, 910, 3000 and 14000 Hz) and the gain
    // from the equalizer. A band outside that range keeps the previous center, and setEqBandGain
    // then writes the gain a second time.
    private void setEqBand(int band) {
        float value = equalizer.getBand(band);

        peakEq.lBand = band;
        switch (band) {
            case 4:
                peakEq.fCenter = 14000;
                break;
            case 3:
                peakEq.fCenter = 3000;
                break;
            case 2:
                peakEq.fCenter = 910;
                break;
            case 1:
                peakEq.fCenter = 230;
                break;
            case 0:
                peakEq.fCenter = 60;
                break;
        }
        peakEq.fGain = value;

        BASS.BASS_FXSetParameters(eqFxId, peakEq);

        setEqBandGain(band, value);
    }

    // =========================
    // STATE CHECKS
    // =========================

    @Override
    public synchronized boolean isStopCalled() {
        return stopped;
    }

    // True when finished, or when there is no channel and the downloader has reached its maximum
    // time; the && terms bind before ||.
    @Override
    public boolean isPrepared() {
        synchronized (downloaderLock) {
            return finished || channel == 0 && downloader != null && downloader.isMaxTimeReached();
        }
    }

    // =========================
    // PUBLIC API
    // =========================

    @Override
    public BassPlayer2 setVolumeSource(VolumeSource volumeProvider) {
        // Read in startPlayer when it picks the volume used without a fade.
        this.volumeProvider = volumeProvider;
        return this;
    }

    // Pauses playback. In keep-wakelock mode it stores the position, fades out over 0.5 s and
    // pauses the channel in place. Otherwise it fades out and then frees the channel, storing the
    // returned position in pausedPosition. A channel that is not playing is freed at once.
    @Override
    public void playUrl(String url) {
        if (Prefs.getInstance(context).isKeepAudiomixWakelock()) {
            // While already paused, it goes on only when a channel exists that is playing or
            // paused.
            if (pausedByUser) {
                if (getHandle() == 0) {
                    return;
                }
                boolean isStarted = BASS.BASS_ChannelIsActive(getHandle()) == BASS.BASS_ACTIVE_PLAYING;
                boolean isPaused = BASS.BASS_ChannelIsActive(getHandle()) == BASS.BASS_ACTIVE_PAUSED;
                if (!isStarted && !isPaused) {
                    return;
                }
            }

            if (isStopCalled()) {
                return;
            }

            // Set before the fade, so progress callbacks stop reporting fill and do not start
            // playback during it.
            pausedByUser = true;
            clearPendingTasks();
            if (getHandle() != 0 && BASS.BASS_ChannelIsActive(getHandle()) == BASS.BASS_ACTIVE_PLAYING) {
                long bts = BASS.BASS_ChannelGetPosition(getHandle(), BASS.BASS_POS_BYTE);
                pausedSeconds = BASS.BASS_ChannelBytes2Seconds(getHandle(), bts);
                fadeOut(() -> {
                    if (!BASS.BASS_ChannelPause(getHandle())) {
                        BASS.BASS_ErrorGetCode();
                    }
                }, 0);
            }
        } else {
            if (pausedByUser) {
                if (getHandle() == 0) {
                    return;
                }
                boolean isStarted = BASS.BASS_ChannelIsActive(getHandle()) == BASS.BASS_ACTIVE_PLAYING;
                boolean isPaused = BASS.BASS_ChannelIsActive(getHandle()) == BASS.BASS_ACTIVE_PAUSED;
                if (!isStarted && !isPaused) {
                    return;
                }
            }

            if (isStopCalled()) {
                return;
            }

            pausedByUser = true;
            clearPendingTasks();
            int handle = getHandle();
            if (handle != 0) {
                if (BASS.BASS_ChannelIsActive(handle) == BASS.BASS_ACTIVE_PLAYING) {
                    fadeOut(() -> {
                        pausedPosition = releasePlayback("pause");
                    }, 0);
                } else {
                    pausedPosition = releasePlayback("pause");
                }
            }
        }

        if (!isStopCalled() && getListener() != null) {
            getListener().onPause();
        }
    }

    @Override
    public BassPlayer2 setCallback(DoneListener playListener) {
        this.playListener = playListener;
        return this;
    }

    @Override
    public BassPlayer2 setEventBuilder(@NonNull EventBuilder logger) {
        this.logger = logger;
        return this;
    }

    @Override
    public BassPlayer2 setFadeInSeconds(int volumeFadeStep) {
        this.volumeFadeStep = volumeFadeStep;
        return this;
    }

    // Calls resumeAt(-1), which resumes from a user pause.
    @Override
    public void resume() {
        resumeAt(-1);
    }

    // Resumes after a user pause and returns false with no other effect when not paused by the
    // user. A zero-length file, or fewer than 2 s written past the target, marks the player
    // finished and reports onWaitingForStream. Without a channel, it reopens the file when at
    // least minBufferSeconds are written. With a channel, -1 plays from where it paused, and other
    // targets seek within the channel or restart beyond its length.
    @Override
    public boolean resumeAt(final int seekSeconds) {
        if (Prefs.getInstance(context).isKeepAudiomixWakelock()) {
            if (isPausedByUser()) {
                pausedByUser = false;
                cachedPosition = -1;

                final double streamDuration = getFileDurationSeconds();

                if (streamDuration == 0) {
                    finished = true;
                    if (getListener() != null) {
                        getListener().onWaitingForStream();
                    }
                    return false;
                }
                // Fewer than 2 s written beyond the target counts as the end: 40 written with
                // target 39 gives 1, so the player waits.
                final int bufferDifference = bufferedSeconds - seekSeconds;
                final boolean isEndReached = bufferDifference < 2;
                if (isEndReached) {
                    finished = true;
                    if (getListener() != null) {
                        getListener().onWaitingForStream();
                    }
                    return false;
                }

                final int handle = getHandle();
                if (handle == 0) {
                    if (streamDuration >= minBufferSeconds) {
                        startAt(seekSeconds, true, false);
                    } else {
                        finished = true;
                        if (getListener() != null) {
                            getListener().onWaitingForStream();
                        }
                        if (getListener() != null && !isStopCalled()) {
                            getListener().onBufferFillChanged(bufferFill);
                        }
                    }
                    return false;
                }

                // -1 continues where playback paused, with a 0.5 s fade-in. If play fails, the
                // file restarts from 0.
                if (seekSeconds == -1) {
                    if (getListener() != null) {
                        getListener().onBeforeChannelPlay();
                    }
                    if (BASS.BASS_ChannelPlay(handle, false)) {
                        fadeTo(true, true);

                        PlayerCallbacks listener = getListener();
                        if (listener != null && !isStopCalled()) {
                            listener.onResume();
                            listener.onAudioStarted();
                        }
                        return true;
                    } else {
                        int errorCode = BASS.BASS_ErrorGetCode();
                        startAt(0, false, false);
                    }
                    return false;
                }

                // A target equal to the whole second of the stored pause position resumes in place
                // without seeking.
                if (pausedSeconds > 0 && (int) pausedSeconds == seekSeconds) {
                    if (getListener() != null) {
                        getListener().onBeforeChannelPlay();
                    }
                    if (!BASS.BASS_ChannelPlay(handle, false)) {
                        int errorCode = BASS.BASS_ErrorGetCode();
                    } else {
                        fadeTo(true, true);

                        PlayerCallbacks listener = getListener();
                        if (listener != null && !isStopCalled()) {
                            listener.onResume();
                            listener.onAudioStarted();
                        }
                    }
                    return true;
                }

                // The channel length minus one second is the last target it can seek to: 60.4 s
                // gives 59, so target 60 reopens the file with a seek instead.
                long streamLength = BASS.BASS_ChannelGetLength(handle, BASS.BASS_POS_BYTE);
                int limitedStreamLength = (int) BASS.BASS_ChannelBytes2Seconds(handle, streamLength) - 1;
                if (seekSeconds > limitedStreamLength) {
                    seekPending = true;
                    startAt(seekSeconds, true, false);
                    return false;
                }

                if (equalizer != null) {
                    applyEqualizer(true, equalizer);
                }

                long seekBytes = BASS.BASS_ChannelSeconds2Bytes(handle, seekSeconds);

                if (!BASS.BASS_ChannelSetPosition(handle, seekBytes, BASS.BASS_POS_BYTE)) {
                    int errorCode = BASS.BASS_ErrorGetCode();
                } else {
                    if (equalizer != null) {
                        applyEqualizer(true, equalizer);
                    }
                    if (getListener() != null) {
                        getListener().onBeforeChannelPlay();
                    }
                    if (!BASS.BASS_ChannelPlay(handle, false)) {
                        int errorCode = BASS.BASS_ErrorGetCode();
                    } else {
                        fadeTo(true, true);
                        if (getListener() != null && !isStopCalled()) {
                            getListener().onAudioStarted();
                        }
                    }
                }
                if (getListener() != null) {
                    getListener().onResume();
                }
                return true;
            }
        } else {
            // The stored pause position is turned into whole seconds by StringUtils.toInt, for
            // comparison with the target.
            int pausedPosition = StringUtils.toInt(this.pausedPosition);
            // A target within one second of the stored position counts as the same spot. The exact
            // stored position is then used so playback continues where it paused.
            boolean seekReached = pausedPosition == seekSeconds ||
                pausedPosition == seekSeconds - 1 ||
                pausedPosition == seekSeconds + 1;
            if (isPausedByUser()) {
                pausedByUser = false;
                cachedPosition = -1;
                double startSeconds = seekReached && this.pausedPosition > 0 ? this.pausedPosition : seekSeconds;
                final double streamDuration = getFileDurationSeconds();
                // Reset right away, so a later resume does not reuse this position.
                this.pausedPosition = 0;

                if (streamDuration == 0) {
                    finished = true;
                    if (getListener() != null) {
                        getListener().onWaitingForStream();
                    }
                    return false;
                }
                final int bufferDifference = bufferedSeconds - seekSeconds;
                final boolean isEndReached = bufferDifference < 2;
                if (isEndReached) {
                    finished = true;
                    if (getListener() != null) {
                        getListener().onWaitingForStream();
                    }
                    return false;
                }

                // After a pause in this mode, releasePlayback has set the channel to 0, so the
                // stream is reopened at startSeconds.
                final int handle = getHandle();
                if (handle == 0) {
                    if (streamDuration >= minBufferSeconds) {
                        startAt(startSeconds, true, false);
                    } else {
                        finished = true;
                        if (getListener() != null) {
                            getListener().onWaitingForStream();
                        }
                        if (getListener() != null && !isStopCalled()) {
                            getListener().onBufferFillChanged(bufferFill);
                        }
                    }
                    return false;
                }
                if (seekSeconds == -1) {
                    if (getListener() != null) {
                        getListener().onBeforeChannelPlay();
                    }
                    if (BASS.BASS_ChannelPlay(handle, false)) {
                        fadeTo(true, true);

                        PlayerCallbacks listener = getListener();
                        if (listener != null && !isStopCalled()) {
                            listener.onResume();
                            listener.onAudioStarted();
                        }
                        return true;
                    } else {
                        int errorCode = BASS.BASS_ErrorGetCode();
                        startAt(0, false, false);
                    }
                    return false;
                }

                if (pausedSeconds > 0 && (int) pausedSeconds == seekSeconds) {
                    if (getListener() != null) {
                        getListener().onBeforeChannelPlay();
                    }
                    if (!BASS.BASS_ChannelPlay(handle, false)) {
                        int errorCode = BASS.BASS_ErrorGetCode();
                    } else {
                        fadeTo(true, true);

                        PlayerCallbacks listener = getListener();
                        if (listener != null && !isStopCalled()) {
                            listener.onResume();
                            listener.onAudioStarted();
                        }
                    }
                    return true;
                }

                long streamLength = BASS.BASS_ChannelGetLength(handle, BASS.BASS_POS_BYTE);
                int limitedStreamLength = (int) BASS.BASS_ChannelBytes2Seconds(handle, streamLength) - 1;
                if (seekSeconds > limitedStreamLength) {
                    seekPending = true;
                    startAt(seekSeconds, true, false);
                    return false;
                }

                if (equalizer != null) {
                    applyEqualizer(true, equalizer);
                }

                long seekBytes = BASS.BASS_ChannelSeconds2Bytes(handle, seekSeconds);

                if (!BASS.BASS_ChannelSetPosition(handle, seekBytes, BASS.BASS_POS_BYTE)) {
                    int errorCode = BASS.BASS_ErrorGetCode();
                } else {
                    if (equalizer != null) {
                        applyEqualizer(true, equalizer);
                    }
                    if (getListener() != null) {
                        getListener().onBeforeChannelPlay();
                    }
                    if (!BASS.BASS_ChannelPlay(handle, false)) {
                        int errorCode = BASS.BASS_ErrorGetCode();
                    } else {
                        fadeTo(true, true);
                        if (getListener() != null && !isStopCalled()) {
                            getListener().onAudioStarted();
                        }
                    }
                }
                if (getListener() != null) {
                    getListener().onResume();
                }
                return true;
            }
        }

        return false;
    }

    // Only records the stop reason code. onFetchFinish checks it for 0.
    @Override
    public BassPlayer2 setStopReason(int reason, String description) {
        this.stopReason = reason;
        return this;
    }

    // Schedules a stop after the given milliseconds. It records stop reason 3, reports onPlaybackEnded(false)
    // and stops. stopPlayback cancels the timer.
    @Override
    public void scheduleStop(long milliseconds) {
        // A new schedule cancels the earlier timer, so only the latest delay counts.
        synchronized (stopLock) {
            if (stopTimer != null) {
                stopTimer.cancel();
            }
            stopTimer = new Timer();
            stopTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Does nothing when stop was already called.
                    if (isStopCalled()) {
                        return;
                    }
                    setStopReason(3, "stopScheduleTimer.TimerTask");

                    if (getListener() != null) {
                        getListener().onPlaybackEnded(false);
                    }

                    stopNow();
                }
            }, milliseconds);
        }
    }

    // The target is clamped to the written seconds, and false is returned when it passes
    // currentSeconds or nothing is available. While playing, it restarts at the target, at most
    // one second before the written end: 50 written, 50 available and target 60 restart at 49.
    // While user-paused, it only stores the position and reports it. Otherwise it waits at the
    // written end or restarts at the target.
    @Override
    public boolean seekToSeconds(int seconds) {
        int limit = Math.min(seconds, bufferedSeconds);
        if (limit > currentSeconds || currentSeconds <= 0) {
            return false;
        }

        if (isActive()) {
            seekPending = true;
            startAt(limit >= bufferedSeconds ? bufferedSeconds - 1 : limit, false, false);
            return true;
        } else if (isPausedByUser()) {
            cachedPosition = Math.min(limit, currentSeconds);
            if (getListener() != null) {
                getListener().onSeekComplete(cachedPosition);
            }
            return true;
        }
        seekPending = true;
        if (limit >= bufferedSeconds) {
            finished = true;
            if (getListener() != null) {
                getListener().onWaitingForStream();
            }
            return true;
        }
        startAt(limit, false, false);
        return true;
    }

    // Passes the tag on to a running downloader as well.
    @Override
    public BasePlayer setTag(String tag) {
        super.setTag(tag);
        synchronized (downloaderLock) {
            if (downloader != null) {
                downloader.withTag(tag);
            }
        }
        return this;
    }

    // Only stores the target; it takes effect at the next fadeTo or fadeToVolume.
    @Override
    public void setVolume(float volume) {
        volumeTarget = volume;
    }

    @Override
    public BasePlayer setGapless(boolean gapless) {
        this.seekable = gapless;
        return this;
    }

    // Writes the value as the channel attribute through setChannelVolume.
    @Override
    public void applyChannelVolume(float volume) {
        setChannelVolume(volume);
    }

    // Sets the device volume at once through the log curve.
    @Override
    public void applyLogVolume(float volume) {
        setVolumeCurve(volume);
    }

    // Fades from the current level to 0 over 0.5 s, or to targetVolume on the log curve when it
    // is positive. The callback runs 500 ms later on the main thread and replaces any pending one.
    @Override
    public void fadeOut(@Nullable CompletionCallback callback, int targetVolume) {
        // -1 starts the fade from the current level.
        fadeParams.fCurrent = -1f;
        fadeParams.fTarget = 0.0f;
        if (targetVolume > 0) {
            fadeParams.fTarget = LogVolumeCurve.toLogVolume(targetVolume);
        }
        fadeParams.fTime = 0.5f;
        fadeParams.lCurve = getFadeCurve();
        BASS.BASS_FXSetParameters(volumeFxId, fadeParams);

        if (fadeRunnable != null) {
            fadeHandler.removeCallbacks(fadeRunnable);
        }

        fadeRunnable = () -> {
            if (callback != null) {
                callback.onComplete();
            }
        };
        fadeHandler.postDelayed(fadeRunnable, 500);
    }

    // Removes a pending fadeOut callback, so a pause that fadeOut scheduled does not complete
    // after a resume. Then it fades over 0.5 s from silence when isStart is set, or from the
    // current level otherwise, to volumeTarget.
    @Override
    public void fadeTo(boolean isStart, boolean isStop) {
        if (fadeRunnable != null) {
            fadeHandler.removeCallbacks(fadeRunnable);
            fadeRunnable = null;
        }

        fadeParams.fCurrent = isStart ? 0.0f : -1f;
        fadeParams.fTarget = volumeTarget < 100 ? LogVolumeCurve.toLogVolume(volumeTarget) : 1.0f;
        fadeParams.fTime = 0.5f;
        fadeParams.lCurve = getFadeCurve();
        BASS.BASS_FXSetParameters(volumeFxId, fadeParams);
    }

    @Override
    public void stopNow() {
        stopPlayback(null);
    }

    // Tears down in order. It marks the player stopped and drops the listener so no callbacks
    // fire, cancels scheduled tasks, interrupts load's thread and stops the downloader. It then
    // releases the channel asynchronously, cancels the stop timer, and frees the engine on a
    // background thread before posting the completion action to the main thread.
    @Override
    @SuppressLint("StaticFieldLeak")
    public void stopPlayback(@Nullable java.lang.Runnable releaseCallback) {
        mainHandler.removeCallbacksAndMessages(null); // Drop pending title updates

        logger.addParam("Stop", true);
        // Holds whether stop had already been called; the file is deleted only on the first call.
        boolean fixed = stopped;
        stopped = true;

        setListener(null);
        clearPendingTasks();

        if (startThread != null) {
            startThread.interrupt();
        }

        synchronized (downloaderLock) {
            if (downloader != null) {
                downloader.stop();
                downloader = null;
            }
        }

        stopChannel(releaseCallback);

        synchronized (stopLock) {
            if (stopTimer != null) {
                stopTimer.cancel();
                stopTimer = null;
            }
        }
        BasePlayer self = this;
        execute(() -> {
            long start = SystemClock.elapsedRealtime();
            BassEngine.free();
            if (self.getCompletionAction() != null) {
                new Handler(Looper.getMainLooper()).post(self.getCompletionAction());
            }
        });
        if (!fixed) {
            // Deletes playFile on the AsyncTask thread pool, so the stop call does not wait for
            // file I/O.
            AsyncTask<File, Void, Void> task = new AsyncTask<File, Void, Void>() {
                @Override
                protected Void doInBackground(File... params) {
                    String oldThreadName = Thread.currentThread().getName();
                    Thread.currentThread().setName("BassPlayer CleanUp Files Task");

                    File processFile = params[0];
                    if (processFile != null && processFile.exists()) {
                        params[0].delete();
                    }

                    Thread.currentThread().setName(oldThreadName);
                    return null;
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playFile);
        }
    }

    @Override
    public synchronized int getHandle() {
        return channel;
    }

    // Pauses the channel directly, with no fade or release. With a channel, pausedByUser becomes
    // whether BASS paused it; without one, the current value is returned unchanged.
    @Override
    public boolean pause() {
        if (getHandle() != 0 && (pausedByUser = BASS.BASS_ChannelPause(getHandle()))) {
            if (getListener() != null) {
                getListener().onPause();
            }
        }
        return pausedByUser;
    }

    @Override
    public float getBufferFill() {
        return bufferFill;
    }

    // Plays the paused channel at its current level, with no fade. It does nothing unless paused
    // by the user with a channel present.
    @Override
    public void resumeWithoutFade() {
        cachedPosition = -1;
        if (!pausedByUser || getHandle() == 0) {
            return;
        }
        pausedByUser = false;
        BASS.BASS_ChannelPlay(getHandle(), false);

        PlayerCallbacks listener = getListener();
        if (listener != null && !isStopCalled()) {
            listener.onResume();
            listener.onAudioStarted();
        }
    }

    // Two players are equal when both have a play file and the files are equal.
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof BassPlayer2) {
            BassPlayer2 player = (BassPlayer2) obj;
            return playFile != null && player.playFile != null && playFile.equals(player.playFile);
        }
        return false;
    }

    // =========================
    // MEDIA / STREAM INFO
    // =========================

    @Override
    @Nullable
    public String getStreamUrl() {
        // Returns the title at the current position, looking it up by file position when it is not
        // yet known. It returns null when tags are hidden or no channel exists, and an exception
        // while reading the position leaves it unset.
        if (showTags) {
            if (currentTag == null) {
                if (getHandle() == 0) {
                    return null;
                }
                long tagLocation = -1;
                try {
                    tagLocation = BASS.BASS_StreamGetFilePosition(getHandle(), BASS.BASS_FILEPOS_CURRENT);
                } catch (Exception e) {
                }
                if (tagLocation > -1) {
                    currentTag = findTagAt(tagLocation);
                }
            }
            return currentTag;
        }
        return null;
    }

    // Delegates to unmute from BasePlayer.
    @Override
    public void stopStream() {
        unmute();
    }

    // =========================
    // PLAYER STATE / INFO
    // =========================

    @Override
    public int getPositionSeconds() {
        // Returns the playback position in seconds. A value set by seekToSeconds wins. A live
        // position of 0 falls back to the last stored one. It is clamped at 0 only while a channel
        // exists.
        if (cachedPosition > -1) {
            return cachedPosition;
        } else {
            double pos = getPlaybackSeconds();
            if (pos == 0) {
                pos = getLastSeconds();
            }
            int res = (int) pos;
            if (getHandle() != 0) {
                res = Math.max(res, 0);
            }
            return res;
        }
    }

    // A false enabled clears the equalizer and removes all effects. Without a channel, the
    // settings are kept and applied later by setChannel or startPlayer. The last argument to
    // BASS_ChannelSetFX is the effect priority.
    @Override
    public void applyEqualizer(boolean enabled, EqualizerSettings equalizerPrefs) {
        equalizer = enabled ? equalizerPrefs : null;

        if (getHandle() == 0) {
            return;
        }

        if (equalizer != null) {
            // The compressor is created once per channel with priority 2, and its parameters are
            // written only if reading them succeeds.
            if (compressorFxId == 0) {
                compressorFxId = BASS.BASS_ChannelSetFX(getHandle(), BASS_FX.BASS_FX_BFX_COMPRESSOR2, 2);
                BASS_FX.BASS_BFX_COMPRESSOR2 compParams = new BASS_FX.BASS_BFX_COMPRESSOR2();
                if (BASS.BASS_FXGetParameters(compressorFxId, compParams)) {
                    compParams.lChannel = BASS_FX.BASS_BFX_CHANALL;
                    compParams.fAttack = 10;
                    compParams.fGain = 0f;
                    compParams.fRatio = 3.0f;
                    compParams.fRelease = 200.0f;
                    compParams.fThreshold = -20.0f;
                    BASS.BASS_FXSetParameters(compressorFxId, compParams);
                }
            }
            // The peak equalizer is created once per channel with priority 0, and all channels
            // share its settings.
            if (eqFxId == 0) {
                eqFxId = BASS.BASS_ChannelSetFX(getHandle(), BASS_FX.BASS_FX_BFX_PEAKEQ, 0);
                peakEq.fQ = 0;
                peakEq.fBandwidth = 1;
                peakEq.lChannel = BASS_FX.BASS_BFX_CHANALL;

                // Applies the gain for the band left in peakEq from the last setEqBand call.
                float value = equalizer.getBand(peakEq.lBand);
                setEqBandGain(peakEq.lBand, value);
            }

            setEqBand(0);
            setEqBand(1);
            setEqBand(2);
            setEqBand(3);
            setEqBand(4);

            // The extra volume effect exists only while the equalizer volume is nonzero. Its level
            // is that value plus 1, so 0.5 gives 1.5.
            if (equalizer.getVolume() != 0) {
                if (volumeFxIdTwo == 0) {
                    volumeFxIdTwo = BASS.BASS_ChannelSetFX(getHandle(), BASS_FX.BASS_FX_BFX_VOLUME, 1);
                }
                volumeParams.fVolume = equalizerPrefs.getVolume() + 1.0f;
                volumeParams.lChannel = BASS_FX.BASS_BFX_CHANALL;
                BASS.BASS_FXSetParameters(volumeFxIdTwo, volumeParams);
            } else {
                if (volumeFxIdTwo != 0) {
                    BASS.BASS_ChannelRemoveFX(getHandle(), volumeFxIdTwo);
                }
                volumeFxIdTwo = 0;
            }
        } else {
            removeAllFx();
        }
    }

    @Override
    public int getDownloaderEngine() {
        return Prefs.getInstance(context).getDownloaderEngine();
    }

    @Override
    public void setTagsEnabled(boolean enabled) {
        Downloader currentDownloader = downloader;
        if (currentDownloader != null) {
            currentDownloader.updateTagsInfo(enabled);
        }
        // Turning tags off also forgets all stored tags.
        if (!enabled) {
            synchronized (positionLock) {
                tagMap.clear();
            }
        }
    }

    // Returns the stream time from the last progress report, not a position read from the channel.
    @Override
    public long getCurrentPosition() {
        return streamTime;
    }

    @Override
    public int getAudioSessionId() {
        return stallCount;
    }

    @Override
    public int getBufferTarget() {
        return targetBuffer;
    }

    @Override
    public int getAvailableSeconds() {
        return currentSeconds;
    }

    @Override
    public int getInterruptCount() {
        return restartCount;
    }

    // Reads the live channel position in seconds and stores it for getLastSeconds. It returns -1
    // when BASS cannot report a position, and 0 without a channel, which callers treat as a cue to
    // use the last stored value.
    public double getPlaybackSeconds() {
        int handle = getHandle();
        if (handle != 0) {
            long bytes = BASS.BASS_ChannelGetPosition(handle, BASS.BASS_POS_BYTE);
            if (bytes == -1) {
                return -1;
            }
            lastPositionSeconds = BASS.BASS_ChannelBytes2Seconds(handle, bytes);
            return lastPositionSeconds;
        }
        return 0;
    }

    public double getLastSeconds() {
        return lastPositionSeconds;
    }

    @Override
    @NonNull
    public String toString() {
        return "BassPlayer: play=" + playFile;
    }

    @Override
    public boolean isPaused() {
        return pausedByUser;
    }

    // True when a downloader exists and reports its maximum time reached.
    public boolean isDownloadComplete() {
        synchronized (downloaderLock) {
            return downloader != null && downloader.isMaxTimeReached();
        }
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    public boolean isChannelPaused() {
        // True when the channel is paused.
        return getHandle() != 0 && BASS.BASS_ChannelIsActive(getHandle()) == BASS.BASS_ACTIVE_PAUSED;
    }

    @Override
    public boolean isPausedByUser() {
        return pausedByUser;
    }

    // =========================
    // PLAYBACK / LOAD
    // =========================

    @Override
    public BassPlayer2 load(@NonNull Station station, @Nullable FileDownloadListener playListener,
                            @NonNull final ArrayList<StreamVariant> stationStreams) {

        // Returns at once; the setup below runs through BasePlayer.execute. stopped is cleared, so
        // a stopped instance can load again.
        startedAt = SystemClock.elapsedRealtime();

        stopped = false;
        showTags = station.getShowTags();
        this.stationStreams = stationStreams;
        this.station = station;
        final BassPlayer2 self = this;
        execute(() -> {
            self.startThread = Thread.currentThread();
            self.startThread.setName("BassPlayer Start Task");

            // Device -1 is the default output. An alarm stream needs another device and a normal
            // stream needs the default, so a mismatch frees the engine for a new init.
            boolean needsInit = true;
            if (BassEngine.isInitialized()) {
                final boolean requireSystemDefault = BassEngine.getDevice() == -1;
                // Re-initialize when the current output device does not match the wanted one
                if (requireSystemDefault && self.isAlarmStream()
                    || !requireSystemDefault && !self.isAlarmStream()) {
                    BassEngine.free();
                } else {
                    needsInit = false;
                }
            }

            // A library load failure reports -1 when the xPrivacyBlocked flag is set and -2
            // otherwise; any other init failure reports 1.
            if (needsInit && !self.initStream(self.context)) {
                if (BasePlayer.libLoadFailed) {
                    if (self.logger != null) {
                        self.logger.addParam("BASS Init Load Exception, XPrivacy=" + BasePlayer.xPrivacyBlocked, false);
                    }
                    if (self.getListener() != null) {
                        self.getListener().onError(!BasePlayer.xPrivacyBlocked ? -2 : -1, null);
                    }
                    return;
                }
                if (self.logger != null) {
                    self.logger.addParam("BASS Init", false);
                }
                Logger.dispatchMessage(new AnalyticsEvent("BASS Init Error").putProperty("Station", self.station));
                if (self.getListener() != null) {
                    self.getListener().onError(1, null);
                }
                return;
            }

            self.logger.addParam("BASS Init", true);

            self.minBufferSeconds = Prefs.getInstance(self.context).getPlayerBufferSize();
            self.maxDownloadTime = Prefs.getInstance(self.context).getInt("max_download_time", 0);
            self.bufferSeconds = Math.max(self.minBufferSeconds, 5);

            if (self.playListener != null && !Thread.currentThread().isInterrupted()) {
                // Delay for the DoneListener call: a 10 s buffer gives 15000 ms.
                int delay = self.minBufferSeconds * 1000 + 5000;
                self.delayedTask.schedule(() -> {
                    DoneListener rcl = self.playListener;
                    if (!self.isStopCalled() && rcl != null) {
                        rcl.onDone();
                    }
                }, delay);
            }

            self.playDir = PrefHelper.getPlayDir(self.context);
            // A name built from the current time and a random number keeps files from separate
            // loads apart.
            self.playFile =
                new File(self.playDir, System.currentTimeMillis() + "_" + new Random().nextInt(10000) + ".rpf");

            if (!Thread.currentThread().isInterrupted() && !self.isStopCalled()) {
                // The FileDownloadListener gets the player and its directory before the download
                // starts.
                if (playListener != null) {
                    playListener.onDownloaded(self, self.playDir);
                }

                self.cleanupOldFiles(self.playFile);

                self.logger.addParam("cleanupOldFiles finish", true);

                if (!Thread.currentThread().isInterrupted() && !self.isStopCalled()) {
                    if (!self.playDir.exists()) {
                        self.logger.addParam("Play dir `" + self.playDir + "` not existing, try create", true);
                        if (!self.playDir.mkdirs()) {
                            self.logger.addParam("Play dir `" + self.playDir + "` creation error", true);
                        }
                    }

                    // The URLs keep the order of the station's variants.
                    ArrayList<String> urls = new ArrayList<>();
                    for (StreamVariant stream : self.stationStreams) {
                        urls.add(stream.url);
                    }

                    self.startDownload(urls.toArray(new String[0]));
                } else {
                    self.logger.addParam("isInterrupted() after API call", false);
                    self.startThread = null;
                }
            } else {
                self.logger.addParam("isInterrupted() after base setup", false);
                self.startThread = null;
            }

            self.startThread = null;
            // Runs again after the download has started, deleting other .rpf files while keeping
            // the new one.
            self.cleanupOldFiles(self.playFile);
        });
        return this;
    }

    // True for a playing or stalled channel. An UnsatisfiedLinkError from the native library is
    // logged and gives false.
    @Override
    public boolean isActive() {
        try {
            if (getHandle() != 0 && BassEngine.isInitialized()) {
                int state = BASS.BASS_ChannelIsActive(getHandle());
                return getHandle() != 0 && state == BASS.BASS_ACTIVE_PLAYING || state == BASS.BASS_ACTIVE_STALLED;
            }
            return false;
        } catch (UnsatisfiedLinkError e) {
            logging2.Logger.logError(e, Severity.INFO);
            return false;
        }
    }

    // =========================
    // DOWNLOAD CONTROL
    // =========================

    public void startDownload(@NonNull String[] urls) {
        // Does nothing after stop. The downloader is built and started under downloaderLock, so
        // other methods see either no downloader or a fully set one.
        if (isStopCalled()) {
            return;
        }

        Prefs prefs = Prefs.getInstance(context);
        // Tag info is passed only when the global preference shows station tags; otherwise 0 is
        // passed.
        final boolean showTags = prefs.isPlayerShowStationTags();

        synchronized (downloaderLock) {
            downloader = new Downloader(urls, playFile, station, context, this).setLogger(logger);
            downloader.setLogger(tagBuilder.copy().addTag("Downloader"));
            downloader.setBufferSize(maxDownloadTime);
            downloader.setTagsInfo(showTags ? station.getTagsInfo() : 0);
            // urlListener records the chosen URL on the station, and streamListener drives
            // buffering, titles and the start of playback.
            downloader.setPlaylist(urlListener);
            downloader.setStreamInfo(streamListener);
            downloader.withTag(getTag());
            downloader.start();
        }
    }

    // =========================
    // CONFIGURATION
    // =========================

    public BassPlayer2 setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        return this;
    }

    @Override
    public boolean isRecording() {
        return true;
    }
}
