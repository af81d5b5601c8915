/*
 * Plays a station as an alarm sound and reports how the session ended. start() launches a
 * StationStartJob whose StationListener later builds the BassPlayer held in activePlayer. stop()
 * cancels the job, reports the stop and then stops that player. reportStop() runs at most once per
 * instance and sends a server stop request and a "Station Played" analytics event through an
 * executor. start() has to run before any stop path, because the report reads alarmItem and
 * context.
 */
package alarm.player;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;
import com.hv.galsarel.managers.queue.QueueManager;
import com.hv.galsarel.proto.DurationInfo;
import com.hv.galsarel.proto.StartOptions;
import com.hv.galsarel.proto.StationStopRequest;

import app.cover.ThreadUtils;

import util.log.LogHelper;

import app.player2.BasePlayer;
import app.player2.BassPlayer;

import app.player3.StationStartJob;

import app.storage.AlarmItem;
import app.storage.Station;

import logging2.Logger;

import model.StationUri;

import api.RadioApi;

import analytics.AnalyticsEvent;


public class AlarmStationPlayer extends SoundPlayer {

    private final LogHelper.TagBuilder logger = LogHelper.create("AlarmStationPlayer");

    /**
     * Event source for the stop report, set by setSource() or the playback callbacks; when
     * non-null it overrides the start source.
     */
    @Nullable
    String source;

    /**
     * Created by StationListener once streams are ready and cleared by stop(), so it is null
     * before playback begins and after stopping.
     */
    BasePlayer activePlayer;
    PlayerListener callback;

    private StationStartJob streamPlayer;
    /**
     * Wall-clock time taken in start() and passed in the start options; the stop report sends it
     * again.
     */
    private long playStartTime;

    private AlarmItem alarmItem;
    Context context;
    /**
     * Monotonic start time, so the reported play time is not thrown off by wall-clock changes.
     */
    private long startElapsed = 0;

    private final QueueManager queueManager;
    /**
     * One-shot guard: once set, later reportStop calls do nothing, even though stop(), errors and
     * playback end can each trigger a report.
     */
    private boolean stopped = false;
    /**
     * Read by StationListener so that streams arriving after stop() do not create or configure a
     * new player.
     */
    boolean stopRequested = false;

    @NonNull
    private final String startSource;

    public AlarmStationPlayer(@NonNull String startSource, @NonNull QueueManager queueManager) {
        this.startSource = startSource;
        this.queueManager = queueManager;
    }

    /**
     * Source precedence in the report is the source argument, then the startSource argument, then
     * the constructor's startSource. Player statistics are read now on the calling thread, while
     * activePlayer may still be set; only the network and analytics work goes to the executor.
     */
    final void reportStop(@Nullable String source, @Nullable String startSource, @Nullable Integer error) {
        if (!stopped) {
            stopped = true;
            // Whole seconds, truncated: 65,400 ms elapsed gives 65.
            long elapsed = (SystemClock.elapsedRealtime() - startElapsed) / 1000;

            String fStartSource = startSource;
            if (fStartSource == null)
                fStartSource = this.startSource;

            long fileSize = 0;
            // 1 = default player, 2 = BASS player
            int playerType = 1;
            int buffer = 0;
            int sessionId = 0;
            int bitrate = 0;

            if (activePlayer != null) {
                fileSize = activePlayer.getCurrentPosition();

                if (activePlayer instanceof BassPlayer) {
                    playerType = 2;
                }

                buffer = activePlayer.getDownloaderEngine();
                sessionId = activePlayer.getAudioSessionId();
                bitrate = activePlayer.getInterruptCount();
            }

            // fStartSource is reassigned above, so it is not effectively final; the lambda needs
            // these final copies.
            long finalFileSize = fileSize;
            String finalFStartSource = fStartSource;

            int finalPlayerType = playerType;
            int finalBuffer = buffer;
            int finalBitrate = bitrate;

            ThreadUtils.createSingleExecutor("Player Stop Task").execute(() -> {

                final long startReport = SystemClock.elapsedRealtime();
                String fEventSource = finalFStartSource;
                // Here source is the method parameter, not the field.
                if (source != null)
                    fEventSource = source;

                Station station = Station.fromAlarmsItem(alarmItem);
                String uri = alarmItem.uri;
                if (!TextUtils.isEmpty(uri)) {
                    // Custom URIs get no server stop request but still produce the analytics
                    // event.
                    if (!StationUri.isCustomUri(uri)) {

                        String station_hash_id = StationUri.getHashId(uri);

                        RadioApi.with(context)
                                .getStationStop(station_hash_id, new StationStopRequest.Builder()
                                        .setStationId(playStartTime)
                                        .setStationName(fEventSource)
                                        .setUserPlayTime(elapsed)
                                        .setPosition(finalFileSize)
                                        .setBitrate(finalBitrate)
                                        .setPlayerType(finalPlayerType)
                                        .setBufferedPercent(finalBuffer)
                                        .setStopCode(error)
                                        .build());
                    }

                    DurationInfo durationInfo = new DurationInfo();
                    durationInfo.duration = elapsed;
                    app.log.Logger.dispatchMessage(new AnalyticsEvent("Station Played")
                            .putProperty("Station", station)
                            .putProperty("Duration", durationInfo)
                            .putProperty("Source", fEventSource));
                } else {
                    // With no URI there is nothing to report against, so the details are logged
                    // and a warning-level error is recorded instead.
                    Logger.log("source=" + source + ", startSource=" + this.startSource + ", userPlayTime=" + elapsed + ", fileSize=" + finalFileSize);
                    Logger.logError(new RuntimeException("Empty URI on stop"), Severity.WARNING);
                }
            });
        }
    }

    @Override
    public void setVolume(int volume) {
        if (activePlayer != null) {
            activePlayer.applyLogVolume(volume);
            // An explicit volume change turns off fading on the BASS player.
            if (activePlayer instanceof BassPlayer) {
                ((BassPlayer) activePlayer).setFadeDisabled(true);
            }
        }
    }

    @Override
    public void stop(@Nullable Runnable onPermissionRemovedCallback) {
        // Set first, so a StationListener callback that arrives while stopping skips building a
        // player.
        stopRequested = true;
        if (streamPlayer != null) {
            streamPlayer.stop(true, "AlarmPlayerStop");
        }

        // Reported before stopPlayback and the nulling below, because reportStop reads position
        // and statistics from activePlayer.
        reportStop(source, startSource, null);

        if (activePlayer != null) {
            activePlayer.stopPlayback(onPermissionRemovedCallback);
        }
        activePlayer = null;
    }

    public SoundPlayer start(@NonNull Context context, @NonNull AlarmItem alarmItem, @NonNull PlayerListener callback) {
        this.callback = callback;
        // The listener is told of the start before the job is launched.
        callback.onStart();

        this.alarmItem = alarmItem;
        this.context = context;

        startElapsed = SystemClock.elapsedRealtime();

        // playStartTime is assigned inside the options builder, so the stored value and the value
        // sent match.
        streamPlayer = new StationStartJob(context, queueManager).start(alarmItem.uri,
                new StationListener(this, context, alarmItem),
                new StartOptions.Builder()
                        .source(startSource)
                        .startTime(playStartTime = System.currentTimeMillis())
                        .userInitiated(false)
                        .build(), false
        );

        return this;
    }

    public void setSource(@Nullable String source) {
        this.source = source;
    }
}
