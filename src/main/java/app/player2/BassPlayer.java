/*
 * Plays a station's internet audio streams through the BASS library, trying each stream variant in
 * turn and restarting after drops or stalls until a retry window runs out. load sets up the engine
 * on a background task and then calls prepareAndStart, which picks a variant through nextStream
 * and opens it with startPlayer. startPlayer registers BASS sync callbacks, and these feed
 * restartOnStall and handleNextStart when a stream ends, disconnects or stalls. Audio goes from a
 * per-URL source stream into a device output stream whose volume FX carries the fades, while the
 * optional compressor, peaking EQ and gain FX sit on the source stream. Listener callbacks are
 * posted to the main thread through runDelayed, which drops them once stop is called, and
 * stopInternal runs the teardown once.
 */
package app.player2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;
import com.hv.galsarel.proto.CountdownTimer;
import com.hv.galsarel.proto.EventBuilder;
import com.hv.galsarel.proto.prefs.Prefs;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.TAGS;

import app.cover.LogVolumeCurve;
import app.cover.ThreadUtils;
import app.cover.VariousHelper;

import app.limit.LimitManager;

import app.notification.TitleCleaner;

import app.player3.CompletionCallback;
import app.player3.DoneListener;
import app.player3.EqualizerSettings;
import app.player3.FileDownloadListener;
import app.player3.PlayerCallbacks;
import app.player3.StreamVariant;
import app.player3.VolumeSource;

import app.playback.BassEngine;

import app.remote2.WebData;

import api.RadioApi;

import app.storage.Station;
import app.storage.StationRepository;

import analytics.AnalyticsEvent;

import app.log.Logger;

import tags.TagRequest;
import tags.TagService;

import util.log.LogHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BassPlayer extends BasePlayer {

    /**
     * Main-thread handler used for every delayed or posted listener notification. stopPlayback
     * clears all of its pending posts at once.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single worker thread for restarts triggered by BASS sync callbacks. Because it has one
     * thread, a second stall queues behind the first restart instead of running alongside it.
     */
    private final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor(
            ThreadUtils.createPriorityThreadFactory("Player Helper Task"));
    /**
     * Length of the literal "StreamTitle='" (11 letters, then '=' and a quote), so that indexOf
     * plus this value lands on the first character of the title.
     */
    private static final int STREAM_TITLE_PREFIX_LENGTH = 13;

    private final Context context;
    private final StationRepository stationUpdater;
    private final CountdownTimer retryTimer;
    private final CountdownTimer fetchTimer;
    private final CountdownTimer scheduleTimer;
    private final CountdownTimer bufferTimer;
    private final LogHelper.TagBuilder trace;

    private final boolean skipRetryWait;

    /**
     * BASS handle of the source stream opened from the current URL. Zero means no stream is open,
     * and most methods check for zero before calling BASS.
     */
    private int streamHandle = 0;
    /**
     * Device output stream that carries fadeFx. It is created once and kept across source restarts
     * until releaseMixer frees it.
     */
    private int outputStream = 0;
    private int fadeFx = 0;
    /**
     * Becomes true after the first successful start. From then on nextStream stops advancing
     * through the list, and handleNextStart turns most failures into TRY_NEXT.
     */
    private boolean started = false;
    private int streamIndex = 0;
    /**
     * One of the StationTagsMode values. It decides whether updateMetadata reads titles and
     * whether it sends them to TagService or uses them directly.
     */
    private int tagsMode;

    private ArrayList<StreamVariant> streams;
    private StreamVariant currentStream;

    /**
     * Level in the 0–100 range that fades aim for. fadeTo treats 100 and above as full scale.
     */
    private float volume = 100f;
    /**
     * Last level passed to applyLogVolume. fadeVolume applies it directly when fades are disabled.
     */
    private float targetVolume = 0f;

    private boolean stopping = false;
    private boolean paused = false;
    /**
     * Ensures the chosen stream URL is written back to the station only on the first successful
     * start.
     */
    private boolean firstPlay = true;

    private EqualizerSettings equalizer;
    private int eqFx = 0;
    private int gainFx = 0;
    private int compressorFx = 0;

    private final BASS.BASS_FX_VOLUME_PARAM fadeParams = new BASS.BASS_FX_VOLUME_PARAM();
    private final BASS_FX.BASS_BFX_PEAKEQ eqParams = new BASS_FX.BASS_BFX_PEAKEQ();
    private final BASS_FX.BASS_BFX_VOLUME gainParams = new BASS_FX.BASS_BFX_VOLUME();

    /**
     * Id of the stall sync, kept so that closeStream can remove it before freeing the stream.
     */
    private int endSyncId = 0;
    private int fadeInSeconds = 0;
    /**
     * Elapsed-realtime moment when a fade-in began. Later fade-ins resume from this point instead
     * of starting over.
     */
    private long volumeStartTime = 0;
    private final LimitManager bufferPolicy;

    /**
     * skipCount and bufferAttempts go up on every retry. bufferAttempts is reset after a long
     * quiet gap and sets the network buffer size through getBufferSize.
     */
    private int skipCount = 0;
    private int bufferAttempts = 0;
    private long lastStartTime = 0;
    /**
     * currentTitle is the latest title found, and notifiedTitle is the last one given to the
     * listener. Comparing the two lets a title that arrived while buffering be delivered once the
     * buffer is ready.
     */
    private String currentTitle = null;
    private String notifiedTitle = null;
    private Station station;

    /**
     * bufferReady flips to true on the first resume from a stall, or when startPlayer finds the
     * buffer already full. It is reset to false before every restart.
     */
    private boolean bufferReady = false;
    private float bufferProgress = 0f;

    private long openedAt = 0;
    /**
     * Elapsed-realtime start of the current retry window. Zero means no window is open, and on TV
     * devices the retry loop then has no time limit.
     */
    private long retryDeadline = 0;
    private int interruptCount=0;
    private int fetchRetries=0;

    /**
     * staticFile is set when BASS reports a file size. From then on duration, playedSeconds and
     * streamFileBytes support resuming by byte offset and detecting the end of playback.
     */
    private boolean staticFile = false;
    private double duration = 0;
    private double playedSeconds = 0;
    private double positionSeconds = 0;
    private long streamFileBytes = 0;

    private final Handler fadeHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending fadeOut completion. It is kept so that a later fadeOut or fadeTo can cancel it.
     */
    private Runnable fadeRunnable = null;
    private boolean fadeDisabled = false;

    /**
     * BASS calls sync procedures on its own thread, so this callback only posts updateMetadata to
     * the main handler. The same instance serves the META, OGG change and segment syncs.
     */
    private final BASS.SYNCPROC syncCallback = (handle, channel, data, user) ->
            mainHandler.post(this::updateMetadata);

    // Results of startPlayer
    private static final class StartResult {
        static final int STOPPED = -1;
        static final int ERROR = 0;
        static final int OK = 1;
        static final int TRY_NEXT = 2;
        static final int ERROR_CREATE = 3;
        static final int NO_AUDIO = 4;
        static final int NOT_ALLOWED = 5;
    }

    // Values of the station's tags info
    private static final class StationTagsMode {
        static final int TAGS_OFF = 0;
        static final int TAGS_SR_CLOUD = 1;
        static final int TAGS_LOCAL = 2;
    }

    /**
     * Loads the equalizer only when the "player_equalizer" preference is on. Each timer is given
     * isStopCalled as its condition; the buffer timer's condition also holds when no source stream
     * is open. On television devices skipRetryWait is set, which makes retries run without the
     * ten-minute window.
     */
    public BassPlayer(@NonNull Context context, int mode) {
        this.context = context;
        setMode(mode);
        trace = LogHelper.create("BassPlayer", "ID"+System.currentTimeMillis());
        stationUpdater = new StationRepository();
        stationUpdater.setContext(context);
        Prefs prefs = Prefs.getInstance(context);
        if (prefs.getBoolean("player_equalizer", false)) {
            equalizer = EqualizerSettings.loadCurrent(prefs);
        }
        acquireWifiLock(context);

        bufferPolicy = new LimitManager();
        retryTimer = new CountdownTimer(this::isStopCalled);
        fetchTimer = new CountdownTimer(this::isStopCalled);
        scheduleTimer = new CountdownTimer(this::isStopCalled);
        bufferTimer = new CountdownTimer(()-> isStopCalled() || streamHandle == 0);
        skipRetryWait = VariousHelper.isTelevision(context);
    }

    private void notifyDelayed(PlayerCommand command, int delayMs) {
        runDelayed(() -> notifyListener(command), delayMs);
    }

    /**
     * Runs on a background task, because it sleeps between attempts. Any result other than OK ends
     * in stopWithReason plus exactly one onError notification.
     */
    private void prepareAndStart() {
        if (getStreamCount() == 0) {
            stopWithReason("prepareAndStart no streams");
            notifyListenerOnMain(cb -> cb.onError(-3, null));
            return;
        }

        if (isStopCalled()) {
            stopWithReason("prepareAndStart stop is called");
            return;
        }
        StreamVariant stream = nextStream();

        if (stream != null) {
            int startRes = startPlayer(stream);

            // With a single variant there is nothing to fall back to, so the same stream is closed
            // and opened again once after one second. An interrupted sleep turns the result into
            // STOPPED and skips the second try.
            if (getStreamCount() == 1 && startRes != StartResult.OK) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    startRes = StartResult.STOPPED;
                }

                if (startRes != StartResult.STOPPED) {
                    closeStream();
                    startRes = startPlayer(stream);
                }
            }

            switch (startRes) {
                case StartResult.OK:
                    //Started already
                    break;

                // Walks the remaining variants, pausing one second after each attempt. The loop
                // ends at the first result that is not TRY_NEXT, or when the list runs out;
                // running out reports code 8, any other failure reports -3. The return also keeps
                // control from falling through into the ERROR case.
                case StartResult.TRY_NEXT:
                    while (true) {
                        StreamVariant next = nextStream();

                        if (next != null) {
                            startRes = startPlayer(next);

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                startRes = StartResult.STOPPED;
                            }

                            if (startRes == StartResult.TRY_NEXT) {
                                //Keep looping
                                continue;
                            }
                        }

                        if (startRes != StartResult.OK) {
                            stopWithReason("prepareAndStart startRes != StartResult.OK");
                            notifyListenerOnMain(cb -> cb.onError(next == null ? 8 : -3, null));
                        }
                        return;
                    }
                case StartResult.ERROR:
                    stopWithReason("prepareAndStart StartResult.ERROR");
                    notifyListenerOnMain(cb -> cb.onError(-3, null));
                    break;

                case StartResult.ERROR_CREATE:
                    stopWithReason("prepareAndStart StartResult.ERROR_CREATE");
                    notifyListenerOnMain(cb -> cb.onError(2, null));
                    break;

                case StartResult.NO_AUDIO:
                    stopWithReason("prepareAndStart StartResult.NO_AUDIO");
                    notifyListenerOnMain(cb -> cb.onError(13, null));
                    break;

                case StartResult.NOT_ALLOWED:
                    stopWithReason("prepareAndStart StartResult.NOT_ALLOWED");
                    notifyListenerOnMain(cb -> cb.onError(-8, null));
                    break;
            }

        } else {
            stopWithReason("prepareAndStart streams is null");
            notifyListenerOnMain(cb -> cb.onError(-3, null));
        }
    }

    /**
     * Reads a title from the first source that exists: ICY metadata, then OGG comments, then the
     * segment tag. The title is cleaned and compared with notifiedTitle, and an unchanged title
     * stops here. For example, meta "StreamTitle='Song A';StreamUrl='';" gives endPos 19 and the
     * title "Song A". If the closing "';" is missing, the rest of the string is used.
     */
    private void updateMetadata() {
        if (isStopCalled()) return;
        if (streamHandle == 0 || tagsMode == StationTagsMode.TAGS_OFF) return;
        String title = null;
        String streamTitle = null;
        String streamArtist = null;
        String meta = (String) BASS.BASS_ChannelGetTags(streamHandle, BASS.BASS_TAG_META);
        if (meta != null) {
            int findIndex = meta.indexOf("StreamTitle='");
            if (findIndex >= 0) {
                try {
                    title = null;
                    int endPos = meta.indexOf("';", findIndex + STREAM_TITLE_PREFIX_LENGTH);
                    logging2.Logger.log("Meta=" + meta + ", Find Index=" + findIndex + ", End Pos=" + endPos);
                    if (endPos > -1) {
                        title = meta.substring(findIndex + STREAM_TITLE_PREFIX_LENGTH, endPos);
                    } else {
                        title = meta.substring(findIndex + STREAM_TITLE_PREFIX_LENGTH);
                    }
                } catch (Exception e) {
                    logging2.Logger.logError(e, Severity.WARNING);
                }
            }
        } else {
            String[] tags = (String[]) BASS.BASS_ChannelGetTags(streamHandle, BASS.BASS_TAG_OGG);
            if (tags != null) {
                for (String tag : tags) {
                    // Matches the key without regard to case, so "ARTIST=Foo" and "TITLE=Bar"
                    // together become "Bar - Foo", with the title first.
                    if (tag.regionMatches(true, 0, "artist=", 0, 7)) {
                        streamArtist = tag.substring(7);
                    } else if (tag.regionMatches(true, 0, "title=", 0, 6)) {
                        streamTitle = tag.substring(6);
                    }
                }
                if (streamTitle != null) {
                    title = (streamArtist != null) ? streamTitle + " - " + streamArtist : streamTitle;
                }
            } else {
                // HLS EXTINF tag
                meta = (String) BASS.BASS_ChannelGetTags(streamHandle, 81920);
                if (meta != null) {
                    String tagTitle = TAGS.TAGS_Read(streamHandle, "%TITL");
                    String tagArtist = TAGS.TAGS_Read(streamHandle, "%ARTI");
                    if (!TextUtils.isEmpty(tagTitle) && !TextUtils.isEmpty(tagArtist)) {
                        title = tagTitle + " - " + tagArtist;
                    } else if (!TextUtils.isEmpty(tagTitle)) {
                        title = tagTitle;
                    } else if (!TextUtils.isEmpty(tagArtist)) {
                        title = tagArtist;
                    } else {
                        // If there are neither title nor artist tags, the text after the first
                        // comma is used. A comma at index 0, or no comma at all, keeps the whole
                        // string.
                        int idx = meta.indexOf(',');
                        title = idx > 0 ? meta.substring(idx + 1) : meta;
                    }
                }
            }
        }

        String finalTitle = TitleCleaner.cleanSeparator(title);
        if (TextUtils.equals(finalTitle, notifiedTitle)) return;

        if (tagsMode == StationTagsMode.TAGS_SR_CLOUD) {
            TagRequest request = new TagRequest();
            request.uri = station.uri;
            request.title = finalTitle;
            // Cancels any earlier lookup so that a slow reply cannot overwrite a newer title. The
            // server's title replaces the local one only when the call succeeds and returns a
            // title.
            TagService.get(context).cancelLastCall().sendTagAsync(
                    0L, request, (response, data) -> {
                        String serverTitle = request.title;
                        if (data != null && data.isSuccess()) {
                            WebData responseData = data.getData();
                            if (responseData != null && responseData.title != null) {
                                serverTitle = responseData.title;
                            }
                        }

                        final String result = serverTitle;
                        notifyDelayed(cb -> {
                            // The title is stored even while the stream is still preparing. In
                            // that case it is delivered later, when the buffer-ready paths compare
                            // notifiedTitle with currentTitle.
                            if (!isStopCalled() && !TextUtils.equals(result, currentTitle)) {
                                currentTitle = result;
                                if (!isPrepared()) {
                                    cb.onTrackChanged(notifiedTitle = currentTitle);
                                }
                            }
                        }, 50);
                    }
            );
        } else if (tagsMode == StationTagsMode.TAGS_LOCAL) {
            currentTitle = finalTitle;
            notifyDelayed(cb -> {
                if (!isPrepared()) {
                    cb.onTrackChanged(notifiedTitle = currentTitle);
                }
            }, 50);
        }
    }

    /**
     * Bands 0–4 map to centre frequencies of 60, 230, 910, 3000 and 14000 Hz. Any other band keeps
     * whatever fCenter the shared eqParams held from the previous call.
     */
    private void applyEqBand(int band) {
        float gain = equalizer.getBand(band);

        eqParams.lBand = band;
        switch (band) {
            case 0: eqParams.fCenter = 60;    break;
            case 1: eqParams.fCenter = 230;   break;
            case 2: eqParams.fCenter = 910;   break;
            case 3: eqParams.fCenter = 3000;  break;
            case 4: eqParams.fCenter = 14000; break;
        }
        eqParams.fGain = gain;
        BASS.BASS_FXSetParameters(eqFx, eqParams);

        applyEqGain(band, gain);
    }

    /**
     * Reads the band's current settings back from the FX so that only the gain changes. When no EQ
     * FX exists it does nothing.
     */
    private void applyEqGain(int band, float gain) {
        if (eqFx != 0) {
            BASS_FX.BASS_BFX_PEAKEQ eq = new BASS_FX.BASS_BFX_PEAKEQ();
            eq.lBand = band;
            BASS.BASS_FXGetParameters(eqFx, eq);
            eq.fGain = gain;
            BASS.BASS_FXSetParameters(eqFx, eq);
        }
    }

    /**
     * Sets the volume attribute of the source stream itself, rounded to four decimals. This is
     * separate from the fade FX on the output stream, and nothing happens without an open stream.
     */
    private void applyAlarmVolume(float volume) {
        if (streamHandle != 0) {
            volume = VariousHelper.roundToFourDecimals(volume);
            BASS.BASS_ChannelSetAttribute(streamHandle, BASS.BASS_ATTRIB_VOL, volume);
        }
    }

    /**
     * Sets the output volume FX to the log-mapped level with a zero fade time, so the change has
     * no ramp.
     */
    private void applyFadeVolume(float volume) {
        float value = LogVolumeCurve.toLogVolume(volume);
        fadeParams.fCurrent = 0f;
        fadeParams.fTarget = value;
        fadeParams.fTime = 0f;
        fadeParams.lCurve = getFadeCurve();
        BASS.BASS_FXSetParameters(fadeFx, fadeParams);
    }

    /**
     * Opens one variant and returns a StartResult code. On OK the stream is playing, its syncs are
     * registered, and the fade has been applied. Callers must close any previous stream first,
     * except that removeAllFx here clears the old FX ids.
     */
    private int startPlayer(@NonNull StreamVariant stream) {
        if (isStopCalled()) {
            stopWithReason("startPlayer stop called");
            return StartResult.STOPPED;
        }

        int seekOffset = 0;
        // Resumes a file from where it stopped by scaling seconds to bytes. For example, 30 s
        // played of a 300 s file of 3,000,000 bytes gives an offset of 30 × 10,000 = 300,000
        // bytes.
        if (staticFile && playedSeconds > 0) {
            seekOffset = (int) (playedSeconds * (streamFileBytes / duration));
        }

        // The limit from LimitManager grows with bufferAttempts and is multiplied by 1000 before
        // it is set as the net buffer length.
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_BUFFER, getBufferSize()*1000);
        // Must run while streamHandle still holds the previous stream, because the FX ids belong
        // to it. It also zeroes those ids so applyEqualizer builds new FX on the new stream.
        removeAllFx();

        streamHandle = BASS.BASS_StreamCreateURL(
                stream.url, seekOffset,
                BASS.BASS_STREAM_BLOCK | BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_AUTOFREE, null, null);

        if (streamHandle == 0) {
            int error = BASS.BASS_ErrorGetCode();
            if (isStopCalled()) {
                return StartResult.STOPPED;
            }

            // Open, format and timeout errors let the caller move on to another variant. An
            // unrecognised file format is reported as having no audio, and every other error
            // counts as a creation failure.
            switch (error) {
                case BASS.BASS_ERROR_FILEOPEN:
                case BASS.BASS_ERROR_FORMAT:
                case BASS.BASS_ERROR_TIMEOUT:
                    return StartResult.TRY_NEXT;
                case BASS.BASS_ERROR_FILEFORM:
                    return StartResult.NO_AUDIO;

                default:
                    return StartResult.ERROR_CREATE;
            }
        }
        if (isStopCalled()) {
            stopWithReason("StartResult.STOPPED");
            return StartResult.STOPPED;
        }

        startProgressTimer();

        // The output stream and its volume FX are built only when absent. They therefore survive
        // source restarts, which lets a fade continue across a reconnect.
        if (outputStream == 0) {
            // -2: STREAMPROC_DEVICE
            outputStream = BASS.BASS_StreamCreate(0, 2, 0, BASS.STREAMPROC_DEVICE, 0);
            fadeFx = BASS.BASS_ChannelSetFX(outputStream, BASS.BASS_FX_VOLUME, 0);
        }

        if (equalizer != null) {
            applyEqualizer(true, equalizer);
        }

        // When a stream ends, the seconds it played are added to playedSeconds before the restart.
        // handleNextStart uses this total to tell whether a static file has finished.
        BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_END, 0L, (h, c, d, u) -> {
            if (streamHandle != 0) {
                long bytePos = BASS.BASS_ChannelGetPosition(streamHandle, BASS.BASS_POS_BYTE);
                playedSeconds += BASS.BASS_ChannelBytes2Seconds(streamHandle, bytePos);
                restartOnStall("BASS_SYNC_END");
            }
        }, null);

        BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_DOWNLOAD, 0L, (h, c, d, u) -> {
            int percent = getBufferPercent();
            boolean fileEnded = isDownloadFinished();

            // Applies only to live streams. It restarts unless the buffer reads exactly 100% while
            // the connection query reports 0.
            if (streamHandle != 0 && !staticFile) {
                if (percent != 100 || fileEnded) {
                    restartOnStall("BASS_SYNC_DOWNLOAD");
                }
            }
        }, null);

        endSyncId = BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_STALL, 0L, (h, c, d, u) -> {
            if (isStopCalled()) return;
            int percent = getBufferPercent();
            boolean fileEnded = isDownloadFinished();

            // For stall syncs BASS passes 1 on resume and 0 on stall. The first resume marks the
            // buffer ready and sends any held title, unless the buffer is full while the
            // connection query reads 0. A later stall with less than half the buffer filled
            // restarts the stream.
            if (d == 1 && !bufferReady) {
                if (percent == 100 && !fileEnded) return;

                bufferReady = true;
                bufferTimer.cancel();
                notifyListenerOnMain(cb -> {
                    cb.onBufferReady(0);
                    if (!TextUtils.equals(notifiedTitle, currentTitle)) {
                        cb.onTrackChanged(notifiedTitle = currentTitle);
                    }
                });
                return;
            }

            if (d == 0 && bufferReady && getBufferPercent() < 50) {
                restartOnStall("BASS_SYNC_STALL");
            }
        }, null);

        BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_META, 0L, syncCallback, 0);
        BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_OGG_CHANGE, 0L, syncCallback, 0);
        // HLS segment change
        BASS.BASS_ChannelSetSync(streamHandle, 66304, 0L, syncCallback, 0);

        // After an interruption, passing true makes the fade-in continue from the time already
        // elapsed instead of starting again from silence. With no fade-in configured, a 0.5 s ramp
        // from silence is used.
        if (fadeInSeconds > 0) {
            fadeVolume(fadeInSeconds, volume, interruptCount > 0);
        } else {
            fadeTo(true, false);
        }

        notifyListenerOnMain(PlayerCallbacks::onBeforeChannelPlay);

        // On failure this frees the stream and returns ERROR, leaving the report to the caller.
        if (!BASS.BASS_ChannelPlay(streamHandle, false)) {
            BASS.BASS_ErrorGetCode();
            closeStream();
            return StartResult.ERROR;
        }

        // A negative percentage with NOTAVAIL means the position cannot be queried, and
        // playedSeconds is reset so that no byte offset is used next time.
        int st = getBufferPercent();
        if (st < 0 && BASS.BASS_ErrorGetCode() == BASS.BASS_ERROR_NOTAVAIL) {
            playedSeconds = 0;
        }

        //prePlay condition
        Condition condition = getStopCondition();
        if (condition != null && !condition.check()) {
            return StartResult.NOT_ALLOWED;
        }

        notifyListenerOnMain(PlayerCallbacks::onAudioStarted);

        started = true;

        // A known file size marks the source as a static file. Its duration and byte size are
        // recorded only the first time, so a resumed stream opened at an offset does not overwrite
        // them.
        long size = BASS.BASS_StreamGetFilePosition(streamHandle, BASS.BASS_FILEPOS_SIZE);
        if (size > 0) {
            staticFile = true;
            if (duration == 0) {
                duration = BASS.BASS_ChannelBytes2Seconds(streamHandle,
                        BASS.BASS_ChannelGetLength(streamHandle, BASS.BASS_POS_BYTE));
                streamFileBytes = size;
            }
        }

        if (firstPlay && !getStation().isUserLocalStation()) {
            firstPlay = false;
            Station updateStation = new Station();
            updateStation.stream_url = stream.url;
            updateStation.uri = getStation().uri;
            updateStation.stream_url_label = stream.labelUrl;
            stationUpdater.updateStationAsync(updateStation, new String[]{"stream_url", "stream_url_label"});
        }

        // The buffer is ready at once if it is already full, or if buffering cannot be queried
        // while the channel plays. Otherwise readiness waits for the stall sync.
        if (st >= 100) {
            // OK
            BASS.BASS_ChannelIsActive(streamHandle);
            bufferReady = true;
            bufferTimer.cancel();
            notifyListenerOnMain(cb -> {
                cb.onBufferReady(0);
                if (!TextUtils.equals(notifiedTitle, currentTitle)) {
                    cb.onTrackChanged(currentTitle);
                }
            });
        } else if (st == -1 && BASS.BASS_ChannelIsActive(streamHandle) == BASS.BASS_ACTIVE_PLAYING) {
            bufferReady = true;
            bufferTimer.cancel();
            notifyListenerOnMain(cb -> {
                cb.onBufferReady(0);
                if (!TextUtils.equals(notifiedTitle, currentTitle)) {
                    cb.onTrackChanged(currentTitle);
                }
            });
        }

        // Reads tags 50 ms after start so that a title already present is shown without waiting
        // for the first metadata sync.
        runDelayed(() -> {
            if (streamHandle != 0 && !isStopCalled()) {
                updateMetadata();
            }
        }, 50);

        return StartResult.OK;
    }

    /**
     * Polls every 200 ms, starting after 50 ms, and reports fill changes as a fraction, so 70%
     * becomes 0.7. Error values are skipped. At 100% polling stops, and unless the stop flag is
     * set or the connection query reads 1, the buffer state is reset and the stream is reopened on
     * a background task.
     */
    private void startProgressTimer() {
        bufferTimer.scheduleRepeating(() -> {
            int percent = getBufferPercent();
            boolean finished = isDownloadFinished();

            if (percent <= -1) {
                return;
            }

            float progress = percent / 100f;
            if (bufferProgress != progress) {
                bufferProgress = progress;
                notifyListener(cb -> cb.onBufferFillChanged(progress));
            }

            if (percent >= 100) {
                bufferTimer.cancel();

                if (!finished && !isStopCalled()) {
                    notifyListenerOnMain(cb -> {
                        bufferProgress = 0;
                        bufferReady = false;
                        cb.onWaitingForStream();
                        cb.onBufferFillChanged(bufferProgress);
                    });
                    BasePlayer.execute(() -> {
                        closeStream();
                        prepareAndStart();
                    });
                }
            }
        }, 50L, 200L);
    }

    /**
     * The method argument is the target level in the 0–100 range. If countEllapsed is true and 4 s
     * of a 10 s fade have passed, the FX starts at log(method × 0.4) and ramps to the target over
     * the remaining 6 s. Once the full time has passed, it jumps straight to the target.
     */
    private void fadeVolume(int durationSeconds, float method, boolean countEllapsed) {
        final float value = LogVolumeCurve.toLogVolume(method);

        if (!countEllapsed) {
            volumeStartTime = SystemClock.elapsedRealtime();
        }
        // With fades disabled, the last level from applyLogVolume is applied directly and
        // durationSeconds is ignored.
        if (fadeDisabled) {
            applyFadeVolume(targetVolume);
        } else {
            if (countEllapsed) {
                long diff = (SystemClock.elapsedRealtime() - volumeStartTime) / 1000L;
                if (diff >= durationSeconds) {
                    fadeParams.fCurrent = 0f;
                    fadeParams.fTime = 0f;
                } else {
                    float newTime = durationSeconds - diff;
                    fadeParams.fTime = newTime;
                    fadeParams.fCurrent = LogVolumeCurve.toLogVolume(
                            method * (1.0f - (newTime / durationSeconds)));
                }
            } else {
                fadeParams.fCurrent = 0f;
                fadeParams.fTime = durationSeconds;
            }
            fadeParams.fTarget = value;
            fadeParams.lCurve = getFadeCurve();
            BASS.BASS_FXSetParameters(fadeFx, fadeParams);
        }
    }

    private int getRetryTimeoutMs() {
        return 1000 * 60 * 10; // 10 min
    }

    private int getStreamCount() {
        return streams != null ? streams.size() : 0;
    }

    private int getBufferSize() {
        return bufferPolicy.getLimit(context, bufferAttempts);
    }

    /**
     * Ends a retry window that ran out. It reports error 7, stops playback, and logs the retry and
     * interrupt counts.
     */
    private void onRetryTimeout() {
        retryDeadline = 0;
        notifyListener(cb -> cb.onError(7, null));
        stopNow();
        Logger.dispatchMessage(new AnalyticsEvent("Stream Download Error").putProperty("Station", getStation())
                .putProperty("Download Result", "FETCH_TRY_TIMEOUT")
                .putProperty("Current Stream", currentStream)
                .putProperty("Retry Count",fetchRetries)
                .putProperty("Interrupts",interruptCount));
    }

    /**
     * If a fade-in is set or the wakelock preference is on, only the source stream and its FX and
     * stall sync are freed, and the output stream with its fade survives. Otherwise releaseMixer
     * frees both streams.
     */
    private void closeStream() {
        if (shouldReleaseOnClose()) {
            removeAllFx();
            if (streamHandle != 0) {
                if (endSyncId != 0) {
                    BASS.BASS_ChannelRemoveSync(streamHandle, endSyncId);
                    endSyncId = 0;
                }
                BASS.BASS_StreamFree(streamHandle);
                streamHandle = 0;
            }
        } else {
            releaseMixer("closePlayer");
        }
    }

    private void removeAllFx() {
        if (eqFx != 0) BASS.BASS_ChannelRemoveFX(streamHandle, eqFx);
        eqFx = 0;
        if (gainFx != 0) BASS.BASS_ChannelRemoveFX(streamHandle, gainFx);
        gainFx = 0;
        if (compressorFx != 0) BASS.BASS_ChannelRemoveFX(streamHandle, compressorFx);
        compressorFx = 0;
    }

    /**
     * Called from BASS sync callbacks. The count is raised at once, while closing and reopening
     * run on downloadExecutor.
     */
    private void restartOnStall(@NonNull String sync) {
        interruptCount++;
        downloadExecutor.execute(()->{
            closeStream();
            handleNextStart(true, sync);
        });
    }

    // 1: logarithmic curve, 0: linear curve
    private int getFadeCurve() {
        return Prefs.getInstance(context).getInt("player_alarm_volume_fade_method", 1) != 2
        ? 1
        : 0;
    }

    /**
     * Frees the output stream with its fade FX and the current source stream together. BASS_Stop
     * is called only when the hard-stop preference is set.
     */
    private void releaseMixer(String reason) {
        int mixerHandle = getHandle();
        // Nothing is freed while neither a stream nor the output stream is open. Afterwards
        // outputStream and fadeFx are zero, so startPlayer builds them again.
        if (mixerHandle != 0 || outputStream != 0) {
            BASS.BASS_ChannelRemoveFX(outputStream, fadeFx);
            BASS.BASS_StreamFree(outputStream);
            BASS.BASS_StreamFree(mixerHandle);
            streamHandle = 0;
            outputStream = 0;
            fadeFx = 0;
            if (Prefs.getInstance(context).isBassHardStop()) BASS.BASS_Stop();
        }
    }

    /**
     * The code treats the BUFFERING position as the percentage still missing and converts it to a
     * fill level, so 30 becomes 70. With no stream the result is 0.
     */
    private int getBufferPercent() {
        if (streamHandle != 0) {
            int value = (int) BASS.BASS_StreamGetFilePosition(streamHandle, BASS.BASS_FILEPOS_BUFFERING);
            if (value < 0) return value; // Error code
            return 100 - value;
        }
        return 0;
    }

    /**
     * Synchronized, and guarded by stopping, which nothing in this class clears. The teardown
     * therefore runs once per instance, either on a background task or inline depending on the
     * async-stop preference, and onStopped runs after it.
     */
    private synchronized void stopInternal(@Nullable Runnable onStopped, String reason) {
        if (stopping) return;
        stopping = true;
        if (Prefs.getInstance(context).isPlayerStopAsync()) {
            BasePlayer.execute(() -> {
                finishStop(reason);
                if (onStopped != null) {
                    onStopped.run();
                }
            });
        } else {
            finishStop(reason);
            if (onStopped != null) {
                onStopped.run();
            }
        }
    }

    private void stopWithReason(String reason) {
        stopInternal(null, reason);
    }

    /**
     * Frees the streams before the base class releases its resources. It also cancels any
     * scheduled stop and posts the completion action, if one is set, to the main thread.
     */
    private void finishStop(String reason) {
        closeStream();
        releaseMixer(reason);
        releaseResources();
        scheduleTimer.cancel();
        Runnable completionAction = getCompletionAction();
        if (completionAction != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(completionAction);
        }
    }

    /**
     * Before the first successful start it hands out the next unused variant and returns null
     * after the last one. After the first start it keeps returning the current variant, so retries
     * reconnect to the same URL.
     */
    @Nullable
    private StreamVariant nextStream() {
        if (started) {
            return currentStream == null ? streams.get(streamIndex) : currentStream;
        }
        if (streamIndex >= streams.size()) {
            currentStream = null;
            return null;
        }
        StreamVariant stream = streams.get(streamIndex++);
        currentStream = stream;
        return stream;
    }

    private boolean shouldReleaseOnClose() {
        return fadeInSeconds > 0 || Prefs.getInstance(context).isKeepAudiomixWakelock();
    }

    /**
     * True only when the CONNECTED file-position query returns 1. With no stream open it is false.
     */
    private boolean isDownloadFinished() {
        int value = streamHandle != 0
                ? (int) BASS.BASS_StreamGetFilePosition(streamHandle, BASS.BASS_FILEPOS_CONNECTED)
                : 0;
        return value == 1;
    }

    /**
     * Reopens a stream after a sync-triggered close. A static file that has played to its end
     * finishes with onPlaybackEnded instead.
     */
    private void handleNextStart(boolean isRetry, @NonNull String reason) {
        if (isStopCalled()) return;

        StreamVariant stream = nextStream();

        if (staticFile && playedSeconds >= duration) {
            stopWithReason("handleNextStart: isStaticAudioFile");
            notifyListenerOnMain(cb -> cb.onPlaybackEnded(false));
            return;
        }

        if (isRetry) {
            skipCount++;
            bufferAttempts++;

            // If more time than the wifi lock timeout has passed since the last retry, the buffer
            // escalation starts over from attempt 0.
            if (lastStartTime > 0 &&
                    (SystemClock.elapsedRealtime() - lastStartTime > getWifiLockTimeout(context))) {
                bufferAttempts = 0;
                lastStartTime = 0;
            }

            lastStartTime = SystemClock.elapsedRealtime();
        }

        if (stream != null) {
            // Stops with error -5 when the device is on a mobile network and the preference does
            // not allow cellular data.
            if (VariousHelper.isMobileNetwork(context) && !Prefs.getInstance(context).isPlayerUseCellularData()) {
                stopWithReason("ERROR_SWITCHED_TO_MOBILE");
                notifyListenerOnMain(cb -> cb.onError(-5, null));
                return;
            }

            bufferProgress = 0;
            bufferReady = false;

            notifyListener(cb -> {
                cb.onWaitingForStream();
                cb.onBufferFillChanged(bufferProgress);
            });

            int startRes = startPlayer(stream);

            // After a first successful start, any open or creation failure becomes a retry. The
            // ERROR branch below is therefore reached only before playback has ever started.
            if (started && (startRes == StartResult.TRY_NEXT
                    || startRes == StartResult.ERROR_CREATE
                    || startRes == StartResult.ERROR
                    || startRes == StartResult.NO_AUDIO)) {
                startRes = StartResult.TRY_NEXT;
            }

            if (startRes == StartResult.ERROR) {
                stopWithReason("StartResult.ERROR");
                notifyListenerOnMain(cb -> cb.onError(-3, null));
                return;
            }

            if (startRes == StartResult.TRY_NEXT) {
                if (skipRetryWait) {
                    retryDeadline = 0;
                } else {
                    retryDeadline = SystemClock.elapsedRealtime();
                    retryTimer.schedule(this::onRetryTimeout, getRetryTimeoutMs());
                }

                // Retries once per second. On TV devices, where retryDeadline stays 0, there is no
                // time limit; otherwise the loop runs for up to 10 minutes and then reports the
                // timeout. A failed sleep, a stop, an exhausted list, or a result of OK, STOPPED
                // or NOT_ALLOWED ends the loop and closes the window.
                while (retryDeadline <= 0
                        || (SystemClock.elapsedRealtime() - retryDeadline) < getRetryTimeoutMs()) {
                    fetchRetries++;
                    int res = startPlayer(stream);

                    boolean slept = ThreadUtils.sleepMillis(1000);

                    if (slept) {
                        stream = nextStream();
                        if (!isStopCalled()
                                && stream != null
                                && res != StartResult.OK
                                && res != StartResult.STOPPED
                                && res != StartResult.NOT_ALLOWED) {
                            continue;
                        }
                    }

                    retryDeadline = 0;
                    retryTimer.cancel();

                    if (res != StartResult.OK) {
                        stopWithReason("startRes != StartResult.OK, isStopCalled=" + isStopCalled());
                        int errorCode = res == StartResult.NOT_ALLOWED ? -8 : -3;
                        notifyListenerOnMain(cb -> cb.onError(errorCode, null));
                        return;
                    }

                    //Start OK
                    return;
                }

                onRetryTimeout();
                return;

            } else if (startRes == StartResult.ERROR_CREATE) {
                stopWithReason("StartResult.ERROR_CREATE");
                notifyListenerOnMain(cb -> cb.onError(2, null));
                return;
            } else if (startRes == StartResult.NO_AUDIO) {
                stopWithReason("StartResult.NO_AUDIO");
                notifyListenerOnMain(cb -> cb.onError(13, null));
                return;
            }
        } else {
            stopWithReason("handleNextStart: no stream, cleanup");
            notifyListenerOnMain(cb -> cb.onError(
                    !Prefs.getInstance(context).isPlayerUseCellularData()
                            && VariousHelper.isMobileNetwork(context)
                            ? -5 : 8, null));
        }
    }

    private void runOnMain(@NonNull Runnable action) {
        runDelayed(action, 0);
    }

    /**
     * Checks isStopCalled both when posting and again when running, so work queued before a stop
     * never reaches the listener.
     */
    private void runDelayed(@NonNull Runnable action, int delayMs) {
        if (isStopCalled()) return;

        if (delayMs > 0) {
            mainHandler.postDelayed(() -> {
                if (!isStopCalled()) {
                    action.run();
                }
            }, delayMs);
        } else {
            mainHandler.post(() -> {
                if (!isStopCalled()) {
                    action.run();
                }
            });
        }
    }

    private interface PlayerCommand {
        void apply(@NonNull PlayerCallbacks cb);
    }

    /**
     * Calls the listener on the current thread and does nothing when no listener is set.
     * notifyListenerOnMain is the variant that posts to the main thread.
     */
    private void notifyListener(@NonNull PlayerCommand command) {
        PlayerCallbacks cb = getListener();
        if (cb != null) {
            command.apply(cb);
        }
    }

    private void notifyListenerOnMain(@NonNull PlayerCommand command) {
        runOnMain(() -> notifyListener(command));
    }

    //-----------------------------------------------------------------------------------------

    @Override
    public boolean isPrepared() {
        // True while not stopped and either the channel is stalled or the first buffer-ready has
        // not yet happened. Title callbacks are held back while this returns true.
        boolean stalled = streamHandle != 0 && BASS.BASS_ChannelIsActive(streamHandle) == BASS.BASS_ACTIVE_STALLED;
        return !isStopCalled() && (stalled || !bufferReady);
    }


    /**
     * Stores the stream list and station, then sets up the engine on a background task and returns
     * at once. Errors from initialization reach the listener from that task.
     */
    @Override
    public BasePlayer load(@NonNull Station station, @Nullable FileDownloadListener listener, @NonNull ArrayList<StreamVariant> streams) {
        this.openedAt = SystemClock.elapsedRealtime();
        this.streams = streams;
        this.station = station;
        this.tagsMode = Prefs.getInstance(context).isPlayerShowStationTags()
                ?station.getTagsInfo() : 0;

        execute(() -> {
            boolean isInitialized = BassEngine.isInitialized();

            if (isInitialized) {
                // A device of -1 is treated as the media device. The engine is freed and set up
                // again whenever that choice does not match whether this is an alarm stream.
                boolean deviceIsMedia = BassEngine.getDevice() == -1;
                if ((deviceIsMedia && isAlarmStream()) || (!deviceIsMedia && !isAlarmStream())) {
                    BassEngine.free();
                    isInitialized = false;
                }
            }

            if (!isInitialized && !initStream(context)) {
                if (libLoadFailed) {
                    notifyListener(cb -> cb.onError(xPrivacyBlocked ? -1 : -2, null));
                } else {
                    Logger.dispatchMessage(new AnalyticsEvent("BASS Init Error").putProperty("Station", getStation()));
                    notifyListener(cb -> cb.onError(1, null));
                }
                return;
            }

            //Bass Settings
            BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT, RadioApi.getUserAgent());
            // Timeouts are in milliseconds: 30 s to connect and 15 s between reads. The async file
            // buffer is 1024 × 256 = 262,144 bytes.
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, 100);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_TIMEOUT, 30000);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_READTIMEOUT, 15000);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_ASYNCFILE_BUFFER, 1024 * 256);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_VERIFY, 65535);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_VERIFY_NET, 16384);

            if (!isStopCalled()) {
                if (listener != null && !isStopCalled()) {
                    listener.onDownloaded(this, null);
                }

                if (!isStopCalled()) {
                    prepareAndStart();
                }
            }
        });


        return this;
    }

    @Override
    public void playUrl(String url) {

    }

    @Override
    public boolean resumeAt(int seekSeconds) {
        return false;
    }

    @Override
    public void applyLogVolume(float volume) {
        // Stores the level so that fadeVolume can reuse it when fades are disabled.
        this.targetVolume = volume;
        applyFadeVolume(volume);
    }

    public void setFadeDisabled(boolean setting) {
        this.fadeDisabled = setting;
    }

    @Override
    public void fadeOut(@Nullable CompletionCallback completion, int targetVolume) {
        // Fades over 0.5 s and runs completion after 500 ms to match. A newer fadeOut or a fadeTo
        // cancels the earlier completion.
        fadeParams.fCurrent = -1f;
        // A target of 0 or below fades to silence.
        fadeParams.fTarget = targetVolume > 0 ? LogVolumeCurve.toLogVolume(targetVolume) :0f;
        fadeParams.fTime = 0.5f;
        fadeParams.lCurve = getFadeCurve();
        BASS.BASS_FXSetParameters(fadeFx, fadeParams);

        if (fadeRunnable != null) {
            fadeHandler.removeCallbacks(fadeRunnable);
        }
        fadeRunnable = () -> {
            if (completion != null) {
                completion.onComplete();
            }
        };
        fadeHandler.postDelayed(fadeRunnable, 500);
    }

    @Override
    public void resume() {

    }

    @Override
    public void scheduleStop(long timeMs) {
        // After timeMs it reports the end of playback and stops. finishStop cancels this timer.
        scheduleTimer.schedule(()->{
            setStopReason(3, "stopScheduleTimer.TimerTask");
            notifyListener(cb -> cb.onPlaybackEnded(false));
            stopNow();
        }, timeMs);
    }

    @Override
    public void fadeTo(boolean isDuck, boolean isResume) {
        if (fadeRunnable != null) {
            fadeHandler.removeCallbacks(fadeRunnable);
            fadeRunnable = null;
        }
        // A duck ramps up from silence, while -1 lets the FX continue from its present level. Both
        // take 0.5 s. A pending fadeOut completion is dropped first, so it cannot fire after this
        // fade.
        fadeParams.fCurrent = !isDuck ? -1f : 0f;
        // A volume below 100 is log-mapped; 100 or above uses full scale, 1.0.
        fadeParams.fTarget = volume < 100 ? LogVolumeCurve.toLogVolume(volume) : 1f;
        fadeParams.fTime = 0.5f;
        fadeParams.lCurve = getFadeCurve();
        BASS.BASS_FXSetParameters(fadeFx, fadeParams);
    }

    @Override
    public boolean seekToSeconds(int seconds) {
        return false;
    }

    @Override
    public void setVolume(float volume) {
        // Only stored here; it takes effect at the next fade.
        this.volume = volume;
    }

    @Override
    public void applyChannelVolume(float volume) {
        applyAlarmVolume(volume);
    }

    @Override
    public BasePlayer setVolumeSource(VolumeSource source) {
        return this;
    }

    @Override
    public BasePlayer setCallback(DoneListener doneListener) {
        return this;
    }

    @Override
    public BasePlayer setEventBuilder(EventBuilder eventBuilder) {
        return this;
    }

    @Override
    public BasePlayer setGapless(boolean gapless) {
        return this;
    }

    @Override
    public BasePlayer setFadeInSeconds(int seconds) {
        this.fadeInSeconds = seconds;
        return this;
    }

    @Override
    public BasePlayer setStopReason(int reason, String description) {
        return this;
    }


    /**
     * The stop flag is set by the base call first. Pending main-thread posts and the retry timer
     * are then cleared and the source is muted before teardown.
     */
    @Override
    public void stopPlayback(@Nullable Runnable completionAction) {
        // The action runs once, after the teardown in stopInternal, not from the base class.
        super.stopPlayback(null);
        mainHandler.removeCallbacksAndMessages(null);
        retryTimer.cancel();

        if (streamHandle != 0) {
            applyAlarmVolume(0f);
        }

        stopInternal(completionAction, "stop");

        releaseWifiLock();
    }

    @Override
    public synchronized int getHandle() {
        return streamHandle;
    }

    @Override
    public boolean pause() {
        // onPause is sent only when BASS reports success, and the result is stored in paused for
        // resumeWithoutFade.
        if (getHandle() != 0) {
            paused = BASS.BASS_ChannelPause(getHandle());

            if (paused && getListener() != null) {
                getListener().onPause();
            }
        }
        return paused;
    }

    @Override
    public float getBufferFill() {
        return bufferProgress;
    }

    /**
     * Passing false or null removes every FX from the stream. Otherwise the compressor (priority
     * 2), peaking EQ (priority 0) and gain (priority 1) are created when missing and then updated.
     * Without an open stream the settings are only stored, and startPlayer applies them later.
     */
    @Override
    public void applyEqualizer(boolean enabled, EqualizerSettings equalizerSettings) {
        equalizer = enabled ? equalizerSettings : null;
        if (streamHandle != 0) {
            if (equalizer != null) {
                if (compressorFx == 0) {
                    //create a compressor
                    compressorFx = BASS.BASS_ChannelSetFX(streamHandle, BASS_FX.BASS_FX_BFX_COMPRESSOR2, 2);
                    BASS_FX.BASS_BFX_COMPRESSOR2 comp = new BASS_FX.BASS_BFX_COMPRESSOR2();
                    if (BASS.BASS_FXGetParameters(compressorFx, comp)) {

                        comp.lChannel = BASS_FX.BASS_BFX_CHANALL;
                        comp.fAttack = 10;
                        comp.fGain = 0f;
                        comp.fRatio = 3;
                        comp.fRelease = 200;
                        comp.fThreshold = -20;
                        BASS.BASS_FXSetParameters(compressorFx, comp);
                    }
                }

                if (eqFx == 0) {
                    //set peaking equalizer to all channels
                    eqFx = BASS.BASS_ChannelSetFX(streamHandle, BASS_FX.BASS_FX_BFX_PEAKEQ, 0);

                    eqParams.fQ = 0;
                    //Sets bandwidth of band's filter, in octaves.
                    eqParams.fBandwidth = 1;
                    //Sets channels to apply effect to. See BASS_BFX_CHANXXX flags.
                    eqParams.lChannel = BASS_FX.BASS_BFX_CHANALL;

                    // Uses whatever band the shared eqParams last held; applyEqBand below then
                    // sets all five bands.
                    int band = eqParams.lBand;
                    applyEqGain(band, equalizer.getBand(band));
                }

                applyEqBand(0);
                applyEqBand(1);
                applyEqBand(2);
                applyEqBand(3);
                applyEqBand(4);

                if (equalizer.getVolume() != 0) {
                    if (gainFx == 0) {
                        gainFx = BASS.BASS_ChannelSetFX(streamHandle, BASS_FX.BASS_FX_BFX_VOLUME, 1);
                    }
                    // The equalizer's volume is shifted by one, so 0.5 becomes a gain of 1.5. A
                    // volume of exactly 0 removes the gain FX instead.
                    gainParams.fVolume = equalizerSettings.getVolume() + 1f;
                    gainParams.lChannel = BASS_FX.BASS_BFX_CHANALL;
                    BASS.BASS_FXSetParameters(gainFx, gainParams);
                } else {
                    if (gainFx != 0) {
                        BASS.BASS_ChannelRemoveFX(streamHandle, gainFx);
                    }
                    gainFx = 0;
                }
            } else {
                removeAllFx();
            }
        }
    }

    @Override
    public void resumeWithoutFade() {
        // Works only after a successful pause while a stream is open. Listener callbacks are
        // skipped once stop is called.
        if (paused && getHandle() != 0) {
            paused = false;
            BASS.BASS_ChannelPlay(getHandle(), false);
            PlayerCallbacks listener = getListener();
            if (listener != null && !isStopCalled()) {
                listener.onResume();
                listener.onAudioStarted();
            }
        }
    }

    @Override
    public int getDownloaderEngine() {
        return 0;
    }

    @Override
    public void setTagsEnabled(boolean state) {
        // Turning tags off clears both titles and sends a null title. Turning them on takes the
        // mode from the station, or TAGS_OFF when no station is set.
        if (!state) {
            currentTitle = null;
            notifiedTitle = null;
            notifyListener(cb -> cb.onTrackChanged(null));
        }

        tagsMode = state && getStation() != null ? getStation().getTagsInfo() : StationTagsMode.TAGS_OFF;
    }


    @Override
    @Nullable
    public String getStreamUrl() {
        return currentTitle;
    }

    @Override
    public void stopStream() {
        unmute();
    }

    @Override
    public long getCurrentPosition() {
        return staticFile ? streamFileBytes : 0;
    }

    @Override
    public int getPositionSeconds() {
        return 0;
    }

    @Override
    public int getAudioSessionId() {
        return skipCount;
    }

    @Override
    public int getAvailableSeconds() {
        return 0;
    }

    @Override
    public int getBufferTarget() {
        return 0;
    }

    @Override
    public int getInterruptCount() {
        return interruptCount;
    }

    public Station getStation() {
        return station;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isPausedByUser() {
        return paused;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isActive() {
        // True only when a stream is open, the engine is initialized, the channel is playing or
        // stalled, and the buffer is ready. A missing native library is logged and counts as
        // inactive.
        try {
            if (streamHandle != 0
                    && BassEngine.isInitialized()) {
                int status = BASS.BASS_ChannelIsActive(streamHandle);
                if (streamHandle == 0
                        || (status != BASS.BASS_ACTIVE_PLAYING && status != BASS.BASS_ACTIVE_STALLED)
                        || !bufferReady) {
                    return false;
                }
                return true;
            }
        } catch (UnsatisfiedLinkError e) {
            logging2.Logger.logError(e, Severity.INFO);
        }

        return false;
    }

    @Override
    public boolean isRecording() {
        return staticFile;
    }


}
