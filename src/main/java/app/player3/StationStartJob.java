/*
 * Resolves a station id into playable stream variants on a single background thread and reports
 * each stage through a Listener. The job reads the locally stored station. User-local stations
 * play from their own stream fields; all others go to the radio API, whose response may update
 * preferences, post player events for dialogs, ads and reviews, and rewrite the stored station.
 * Streams come from API stream entries, playlist downloads or HLS wrapping, with the stored stream
 * URL as a fallback, and the final streams-ready or no-streams result is posted to the main
 * looper. stop() sets a flag that the callbacks check before firing, installs a no-op listener,
 * and interrupts the worker and any playlist download.
 */
package app.player3;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;
import com.hv.galsarel.data.api.proto.ApiResult;
import com.hv.galsarel.managers.queue.QueueManager;
import com.hv.galsarel.proto.PlayerConfig;
import com.hv.galsarel.proto.PlayerEvent;
import com.hv.galsarel.proto.StartOptions;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.translations.R;

import api.ApiConstants;
import api.RadioApi;
import api.UserConfigManager;
import com.hv.galsarel.proto.sync.SyncEventBus;
import app.cover.ThreadUtils;
import app.playback.WakeLockManager;
import app.remote2.Station.StreamEntry;
import app.remote2.Station.StreamItem;
import com.hv.galsarel.data.RecentTable;
import app.storage.Station;
import app.storage.StationRepository;
import billing.store.BillingPrefsStore;
import logging2.Logger;
import http.HttpCall;
import model.StationUri;
import sniffer.MediaSniffer;
import model.PlaylistEntry;
import model.SniffOptions;
import parsers.BaseParser;
import util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the stopped flag, the current listener and the worker thread, which are shared between the
 * task queued by start and calls to stop.
 */
public class StationStartJob {

    /**
     * Callbacks for each stage and outcome of a start. The final onStreamsReady, and the
     * onNoStreamsStation posted with it, run on the main looper. Earlier callbacks fire on the
     * executor thread, and onRecentUpdated fires on whatever thread the recent-entry update calls
     * back on.
     */
    public interface Listener {
        void onStart();
        void onNoStreamsStation(Station station, boolean onlyPlaylists);
        void onNoStations();
        void onRecentUpdated(Station station);
        void onStopped(@Nullable String reason, boolean showToast);
        void onNotFound();
        void onStationUpdated(Station station, boolean apiData, boolean interrupted);
        /**
         * engineForPlayback comes from preferences, chosen by whether any stream is HLS;
         * downloaderEngine is the preference value unless the API response overrides it.
         */
        void onStreamsReady(Station originalStation, ArrayList<StreamVariant> streamItems,
                            @Nullable PlayerConfig playerConfig, @Nullable PlayerConfig promoItem,
                            int engineForPlayback, int downloaderEngine);
        void onError(String message);
        void onWebPlayerStation(Station station);
    }

    /**
     * No-op listener installed after stop or after a terminal callback, so later stages can still
     * call the listener without reaching the caller a second time.
     */
    private static final Listener EMPTY_LISTENER = new Listener() {
        @Override
        public void onStart() {}
        @Override
        public void onNoStreamsStation(Station station, boolean onlyPlaylists) {}
        @Override
        public void onNoStations() {}
        @Override
        public void onRecentUpdated(Station station) {}
        @Override
        public void onStopped(@Nullable String reason, boolean showToast) {}
        @Override
        public void onNotFound() {}
        @Override
        public void onStationUpdated(Station station, boolean apiData, boolean interrupted) {}
        @Override
        public void onStreamsReady(Station originalStation, ArrayList<StreamVariant> streamItems,
                                   @Nullable PlayerConfig playerConfig, @Nullable PlayerConfig promoItem,
                                   int engineForPlayback, int downloaderEngine) {}
        @Override
        public void onError(String message) {}
        @Override
        public void onWebPlayerStation(Station station) {}
    };

    /**
     * A single thread means a second start call queues behind the first rather than running
     * alongside it; both tasks share this job's fields.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadUtils.createPriorityThreadFactory("StationStartJob"));
    private final LogHelper.TagBuilder tagBuilder = LogHelper.create("StationStartJob/" + hashCode());
    private final Context context;
    private final StationRepository stationRepository;
    private final QueueManager queueManager;
    /**
     * Set by start, possibly to null, and replaced by EMPTY_LISTENER once the job stops or
     * delivers its final result.
     */
    private Listener listener;
    private String stationId;
    private RecentTable recentEntryUpdater;

    /**
     * Set by stop and never cleared, so a stopped job stays stopped for any later start.
     */
    private boolean stopped = false;
    /**
     * Executor thread captured when the task begins, so stop can interrupt it; null before that.
     */
    private Thread thread;
    /**
     * Playlist download in progress, held so stop can disconnect it; it is reset to null after a
     * successful parse.
     */
    private HttpCall playlistRequest = null;

    public StationStartJob(Context context, QueueManager queueManager) {
        this.context = context.getApplicationContext();
        stationRepository = new StationRepository();
        stationRepository.setContext(this.context);
        this.queueManager = queueManager;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Returns true only when the default Bluetooth adapter exists and is enabled and the audio
     * manager reports A2DP output. Any exception is logged as a warning and yields false. The
     * result is sent with the station request.
     */
    private boolean isA2dpConnected(@NonNull Context context) {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            return am != null && bluetoothAdapter != null
                    && bluetoothAdapter.isEnabled()
                    && am.isBluetoothA2dpOn();
        } catch (Exception ex) {
            Logger.logError(ex, Severity.WARNING);
        }
        return false;
    }

    /**
     * Returns a one-item list with the HLS URL as a variant whose third argument is true. The
     * caller adds it with addAll, the same way as parsed playlists.
     */
    private ArrayList<StreamVariant> buildHlsStreams(String streamUrl, String urlLabel, @Nullable String streamLabel) {
        ArrayList<StreamVariant> items = new ArrayList<>();
        items.add(new StreamVariant(streamUrl, urlLabel, true));
        return items;
    }

    /**
     * Downloads the playlist with the API user agent, following redirects, then lets the sniffer
     * pick a parser from the content type and body. Each entry's uri becomes one variant. Any
     * exception ends parsing and returns whatever was collected, which may be an empty list.
     */
    private ArrayList<StreamVariant> parsePlaylist(String streamUrl) {
        ArrayList<StreamVariant> streamVariants = new ArrayList<>();
        try {
            MediaSniffer mediaSniffer = new MediaSniffer();
            SniffOptions sniffOptions = new SniffOptions();

            // Assigned to the field before executing so that stop can disconnect the download
            // while it is blocked.
            playlistRequest = new HttpCall.HttpCallBuilder().url(streamUrl).addHeader(ApiConstants.USER_AGENT, RadioApi.getUserAgent())
                    .followRedirects(true)
                    .build();
            BaseParser parser = mediaSniffer.sniff(streamUrl, playlistRequest.execute().getContentType(), playlistRequest.getInputStream(), sniffOptions);
            for (int i = 0; i < parser.getEntries().size(); i++) {
                PlaylistEntry sniffItem = parser.getEntries().get(i);
                streamVariants.add(new StreamVariant(sniffItem.get("uri"), null));
            }
            playlistRequest.closeStreams();
            playlistRequest.close();
            // Cleared so that a later stop does not disconnect a request that has already
            // finished.
            playlistRequest = null;
        } catch (Exception ex) {
            // an unreadable playlist yields the entries collected so far
        }

        return streamVariants;
    }

    /**
     * Synchronized on the job so that concurrent calls share one lazily created RecentTable. The
     * asynchronous update's callback reports onRecentUpdated only if the job has not stopped by
     * the time it runs.
     */
    private synchronized void updateRecentEntry(@NonNull Station station, String sourceTag) {
        if (recentEntryUpdater == null) {
            recentEntryUpdater = new RecentTable();
            recentEntryUpdater.setContext(context);
        }
        recentEntryUpdater.updateRecentEntryAsync(station, () -> {
            if (isStopped()) {
                return;
            }
            if (listener != null) {
                listener.onRecentUpdated(station);
            }
        }, sourceTag);
    }

    /**
     * The flag is set first so the task's own checks halt further work even if the interrupt is
     * not observed. Only the first stop reaches the real listener, because later calls find the
     * no-op listener already installed. Disconnecting the playlist request unblocks a download in
     * progress.
     */
    public void stop(boolean showToast, @Nullable String message) {
        stopped = true;
        if (listener != null) {
            listener.onStopped(message, showToast);
        }
        listener = EMPTY_LISTENER;
        if (thread != null) {
            thread.interrupt();
        }
        if (playlistRequest != null) {
            playlistRequest.disconnect();
        }
    }

    /**
     * Stores the listener and id, queues the resolution on the executor, and returns this job at
     * once; results arrive only through the listener. The start options and ignoreCache are passed
     * through to the station request.
     */
    public StationStartJob start(String stationId, @Nullable Listener listener, @NonNull StartOptions startOptions, boolean ignoreCache) {
        this.listener = listener;
        this.stationId = stationId;

        executor.execute(() -> {
            // Captured on the executor thread so that stop interrupts whichever thread is running
            // this task.
            thread = Thread.currentThread();

            Prefs prefs = Prefs.getInstance(context);

            // Preference default, replaced when the API response contains a downloader section.
            int downloaderEngine = prefs.getDownloaderEngine();

            if (!isStopped() && this.listener != null) {
                this.listener.onStart();
            }

            // Stored copy of the station, or null if none exists. Its stream_label later orders
            // the API stream entries.
            Station station = stationRepository.selectOne("uri", stationId);
            String streamLabel = station != null ? station.stream_label : null;

            if (isStopped()) {
                return;
            }

            ArrayList<StreamVariant> streamVariants = new ArrayList<>();

            boolean onlyPlaylists = false;
            boolean hls = false;

            PlayerConfig prerollConfig = null;
            PlayerConfig promoConfig = null;

            if (station != null && !isStopped() && this.listener != null) {
                // Reported before any network call, using only stored data, with apiData false and
                // interrupted true.
                this.listener.onStationUpdated(station, false, true);
            }

            // User-local stations never contact the API. Their stream kind chooses playlist
            // parsing, HLS wrapping or a single direct variant.
            if (station != null && station.isUserLocalStation()) {
                updateRecentEntry(station, startOptions.getSourceTag());
                if (station.isStreamIsPlaylist()) {
                    streamVariants.addAll(parsePlaylist(station.stream_url));
                } else if (station.isStreamIsHLS()) {
                    streamVariants.addAll(buildHlsStreams(station.stream_url, station.stream_url_label, streamLabel));
                } else {
                    streamVariants.add(new StreamVariant(station.stream_url, station.stream_url_label));
                }
            } else {
                // The stored preroll timestamp and the ad timestamp from preferences are sent with
                // the request; a missing station sends a null preroll timestamp.
                Long timestamp = station != null ? station.preroll_timestamp : null;
                Long popupTimestamp = prefs.getAdTimestamp();

                Long reviewTimestamp = null;
                Integer playStationCounter = null;
                Integer reviewShowCount = null;
                Integer reviewAppOpenCount = null;
                // Review counters are sent only for non-silent starts while review prompts are
                // enabled, not stopped and no rating has been chosen. The play counter is
                // incremented first, so the value sent includes this play. Otherwise all four
                // values stay null.
                if (!startOptions.isSilent() && prefs.isReviewShowEnabled()
                        && !prefs.isReviewStopShowing()
                        && !prefs.isRateSelected()) {
                    prefs.incrementPlayStationCounter();
                    reviewTimestamp = prefs.getReviewTimestamp();
                    playStationCounter = prefs.getPlayStationCounter();
                    reviewShowCount = prefs.getReviewShowCount();
                    reviewAppOpenCount = prefs.getReviewAppOpenCount();
                }
                boolean btConnected = isA2dpConnected(context);
                // Blocking request on the worker thread, made with the normalized station id.
                ApiResult<app.remote2.Station> stationResult = RadioApi.with(this.context).getStation(StationUri.normalize(stationId),
                    timestamp, playStationCounter, reviewTimestamp, reviewShowCount, reviewAppOpenCount,
                        popupTimestamp, btConnected, startOptions, ignoreCache);
                // A stop during the request skips all response handling, including the preference
                // updates.
                if (!isStopped()) {

                    boolean prerollFound = false;
                    if (stationResult.isSuccess()) {
                        app.remote2.Station ns = stationResult.getData();
                        if (ns != null) {
                            // Refresh the user config when the server reports another version
                            if (ns.refresh_config != null && ns.refresh_config.version != null) {
                                Long currentTimestamp = prefs.getConfigVersion();
                                // Refreshes only when a positive config version is already stored
                                // and differs from the server's. For example, stored 5 and server
                                // 6 triggers a refresh, while a missing or zero stored version
                                // never does.
                                if (currentTimestamp != null && currentTimestamp > 0 &&
                                        !ns.refresh_config.version.equals(currentTimestamp)) {
                                    UserConfigManager.get().executeIfNotInProgress(context, queueManager);
                                }
                            }

                            // Station unknown to the api
                            if (TextUtils.isEmpty(ns.uri)) {
                                if (!isStopped()) {
                                    if (this.listener != null) {
                                        this.listener.onNotFound();
                                    }
                                }
                                return;
                            }

                            // Handle buy dialog from api
                            if (ns.buy != null) {
                                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_SHOW_BUY_DIALOG).setExtra(ns.buy));
                            }

                            // Handle Main Interstitial
                            if (ns.adverts != null && ns.adverts.interstitial_main != null && ns.adverts.interstitial_main.cache_now != null && ns.adverts.interstitial_main.cache_now.equals(1)) {
                                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_CACHE_INTERSTITIAL));
                            }

                            // Handle review
                            if (ns.review != null && ns.review.show != null && ns.review.show && ns.timestamp != null && !startOptions.isSilent()) {
                                // Server review types 1 to 3 pass through unchanged; a missing
                                // type or any other value becomes 0.
                                int reviewType = 0;
                                if (ns.review.type != null) {
                                    switch (ns.review.type) {
                                        case 1:
                                            reviewType = 1;
                                            break;
                                        case 2:
                                            reviewType = 2;
                                            break;
                                        case 3:
                                            reviewType = 3;
                                            break;
                                    }
                                }
                                // Stored true only when low_rate_window is exactly 1.
                                prefs.putBoolean("review_thumb_down", ns.review.low_rate_window != null && ns.review.low_rate_window == 1);

                                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_SHOW_REVIEW, ns.timestamp).setExtra(reviewType));
                            }

                            // Handle Experiments
                            if (ns.experiments != null) {
                                prefs.setPreventPlayInBackground(ns.experiments.stop_in_bg);
                                prefs.setPreventPlayAfterTime(ns.experiments.stop_after_time);
                                prefs.setPlayerKeepAudiomixWakelock(ns.experiments.keep_audiomix);
                                prefs.setPlayerServiceWakelock(ns.experiments.player_wakelock);
                                prefs.setPlayerDelayedTransientMute(ns.experiments.transient_delay);
                                prefs.setPlayerServiceAlwaysFg(ns.experiments.always_fg);
                                prefs.setBtAutostart(ns.experiments.bt_autostart);
                                prefs.setPlayerStopAsync(ns.experiments.stop_async);
                                prefs.setBassHardStop(ns.experiments.bass_stop_hard);
                                prefs.setExperimentStopOnShutdown(ns.experiments.stop_on_shutdown);
                                prefs.setMediaMetadataDoubleUpdate(ns.experiments.double_meta_update);
                            } else {
                                // Without an experiments section, the stored overrides are cleared
                                // instead of being set from the response.
                                prefs.clearAllOverrides();
                            }

                            if (!startOptions.isSilent()) {
                                WakeLockManager.getInstance().refresh(context, "StationStartJob");
                            }

                            // The server's enable flag is written to review_show whenever the
                            // response carries it.
                            if (ns.review != null && ns.review.enable != null) {
                                prefs.putBoolean("review_show", ns.review.enable);
                            }

                            // A promo config is built only when the promo has an image.
                            if (ns.promo != null && ns.promo.image != null) {
                                promoConfig = new PlayerConfig(ns.promo.image, null).setExtraData(ns.promo);
                            }

                            if (ns.preroll != null) {
                                if (ns.preroll.audio != null) {
                                    // prerollFound is true only when the response carried a
                                    // timestamp, and it is passed along when the station is saved.
                                    prerollConfig = new PlayerConfig(ns.preroll.audio.url, ns.preroll.audio.title).setTimestamp(ns.timestamp);
                                    prerollFound = prerollConfig.getTimestamp() != null;
                                }
                                if (ns.preroll.popup != null) {
                                    // Without a premium rule the popup event is always posted;
                                    // rule values other than 1 and 2 also post it.
                                    if (ns.preroll.popup.premium == null) {
                                        SyncEventBus.getBus().post(new PlayerEvent(55, ns.preroll.popup));
                                    } else {
                                        BillingPrefsStore billingStore = new BillingPrefsStore(this.context);
                                        boolean isPremium = billingStore.isPremiumActive();
                                        // premium 1 skips premium users, premium 2 skips the others
                                        if (!((ns.preroll.popup.premium == 1 && isPremium) ||
                                            (ns.preroll.popup.premium == 2 && !isPremium))) {
                                            SyncEventBus.getBus().post(new PlayerEvent(55, ns.preroll.popup));
                                        }
                                    }
                                }
                            }

                            // A web-player URL saves the API data and skips stream collection. The
                            // saved station is checked later for the web-player redirect.
                            if (ns.webplayer != null && ns.webplayer.url != null) {
                                station = stationRepository.updateStationByApiData(ns, prerollFound);
                                if (!isStopped()) {
                                    if (this.listener != null) {
                                        this.listener.onStationUpdated(station, true, false);
                                    }
                                }
                                updateRecentEntry(station, startOptions.getSourceTag());
                            } else {
                                // With no streams, the station is still saved and recorded as
                                // recent, but the listener receives a station built directly from
                                // the response, with onlyPlaylists false. The task then ends.
                                if (ns.streams == null || ns.streams.size() <= 0) {
                                    updateRecentEntry(stationRepository.updateStationByApiData(ns, prerollFound), startOptions.getSourceTag());
                                    if (!isStopped()) {
                                        if (this.listener != null) {
                                            this.listener.onNoStreamsStation(Station.fromStationData(ns), false);
                                        }
                                    }
                                    return;
                                } else {
                                    station = stationRepository.updateStationByApiData(ns, prerollFound);
                                    if (!isStopped()) {
                                        if (this.listener != null) {
                                            this.listener.onStationUpdated(station, true, false);
                                        }
                                    }
                                    updateRecentEntry(station, startOptions.getSourceTag());

                                    // Handle streams; onlyPlaylists stays set while every entry holds only playlists
                                    List<StreamEntry> directStreams = ns.getStreamsOrderedByLabel(streamLabel);
                                    // Example: a single entry holding one playlist item leaves
                                    // onlyPlaylists true even if that playlist fails to parse. An
                                    // entry with no items, or any direct or HLS item, clears it.
                                    if (directStreams.size() > 0) {
                                        onlyPlaylists = true;
                                        for (StreamEntry directStream : directStreams) {
                                            if (directStream.items != null && directStream.items.size() > 0) {
                                                for (StreamItem streamItem : directStream.items) {
                                                    if (streamItem.isPlaylist()) {
                                                        streamVariants.addAll(parsePlaylist(streamItem.url));
                                                    } else {
                                                        if (streamItem.isHLS()) {
                                                            streamVariants.addAll(buildHlsStreams(streamItem.url, streamItem.label_url, streamLabel));
                                                        } else {
                                                            streamVariants.add(new StreamVariant(streamItem.url, streamItem.label_url));
                                                        }
                                                        onlyPlaylists = false;
                                                    }
                                                    // Any HLS item sets hls, which later selects the
                                                    // playback engine.
                                                    if (streamItem.isHLS()) {
                                                        hls = true;
                                                    }
                                                }
                                            } else {
                                                onlyPlaylists = false;
                                            }
                                        }
                                    }
                                }
                            }

                            // When the API entries produced nothing, the saved station's own
                            // stream URL is tried.
                            if (streamVariants.size() == 0 && station.stream_url != null) {
                                if (station.isStreamIsPlaylist()) {
                                    streamVariants.addAll(parsePlaylist(station.stream_url));
                                } else if (station.isStreamIsHLS()) {
                                    streamVariants.addAll(buildHlsStreams(station.stream_url, station.stream_url_label, streamLabel));
                                } else {
                                    streamVariants.add(new StreamVariant(station.stream_url, station.stream_url_label));
                                }
                            }

                            if (ns.downloader != null) {
                                // The server's engine replaces the preference default for this
                                // start.
                                downloaderEngine = ns.downloader.engine;
                            }
                        }
                    } else {
                        // On a failed request the stored station is still recorded as recent, and
                        // its stored stream is collected before deciding whether the failure is
                        // fatal.
                        if (station != null) {
                            updateRecentEntry(station, startOptions.getSourceTag());
                        }

                        // Fall back to the locally stored stream
                        if (station != null && station.stream_url != null) {
                            if (station.isStreamIsPlaylist()) {
                                streamVariants.addAll(parsePlaylist(station.stream_url));
                            } else if (station.isStreamIsHLS()) {
                                streamVariants.addAll(buildHlsStreams(station.stream_url, station.stream_url_label, streamLabel));
                            } else {
                                streamVariants.add(new StreamVariant(station.stream_url, station.stream_url_label));
                            }
                        }

                        boolean noStreams = streamVariants.size() == 0;
                        stationResult.isInterrupted();
                        int responseCode = stationResult.getResponseCode();

                        // Endpoint 400 / 404 code
                        if (responseCode == 400 || responseCode == 404) {
                            if (!isStopped()) {
                                if (this.listener != null) {
                                    this.listener.onError(stationResult.getErrorMessage());
                                }
                            }
                            // 400 and 404 end the task even when a stored stream was found.
                            return;
                        }

                        // 503 is fatal whether or not local streams exist; a generic message is
                        // used when the server sent none.
                        if (responseCode == 503) {
                            String errorMessage = stationResult.getErrorMessage();
                            if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = context.getString(R.string.player_toast_error_api);
                            }

                            if (!isStopped()) {
                                if (this.listener != null) {
                                    this.listener.onError(errorMessage);
                                }
                            }
                            return;
                        }

                        // Other failures are fatal only when no stream was found and the code is 0
                        // or above 404. For example, 500 with a stored URL proceeds to playback,
                        // while 500 without one reports an error. Codes 1 to 403 other than 400
                        // with no streams fall through to the final step.
                        if ((noStreams && responseCode == 0) || (noStreams && responseCode > 404)) {
                            String errorMessage = stationResult.getErrorMessage();
                            if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = context.getString(R.string.player_toast_error_api);
                            }

                            if (!isStopped()) {
                                if (this.listener != null) {
                                    this.listener.onError(errorMessage);
                                }
                            }
                            return;
                        }
                    }
                }
            }

            // Effectively final copies so the main-looper lambda below can capture them.
            final int downloaderEngineFinal = downloaderEngine;
            final Station stationFinal = station;
            final boolean onlyPlaylistsFinal = onlyPlaylists;
            final PlayerConfig prerollConfigFinal = prerollConfig;
            final PlayerConfig promoConfigFinal = promoConfig;

            // Check if we need to redirect to web player
            if (stationFinal != null && !isStopped() && station.isWebPlayerStation()) {
                if (this.listener != null) {
                    this.listener.onWebPlayerStation(stationFinal);
                }
                // Web-player stations end here, and the no-op listener blocks any later callback.
                this.listener = EMPTY_LISTENER;
                return;
            }

            Thread.currentThread();

            // Retries the stored stream URL when nothing was collected, such as after a successful
            // response without data or an empty playlist parse.
            if (streamVariants.size() == 0 && stationFinal != null && stationFinal.stream_url != null) {
                if (stationFinal.isStreamIsPlaylist()) {
                    streamVariants.addAll(parsePlaylist(stationFinal.stream_url));
                } else if (stationFinal.isStreamIsHLS()) {
                    streamVariants.addAll(buildHlsStreams(stationFinal.stream_url, stationFinal.stream_url_label, streamLabel));
                } else {
                    streamVariants.add(new StreamVariant(stationFinal.stream_url, stationFinal.stream_url_label));
                }
            }

            // The engine is picked from preferences according to whether the stored station or any
            // API item is HLS.
            int playbackEngines = Prefs.getInstance(context).getEngineForPlayback((stationFinal != null && stationFinal.isStreamIsHLS()) || hls);

            if (!isStopped()) {
                if (stationFinal != null) {
                    // The final result is delivered on the main looper. stopped is checked again
                    // inside, because stop may run between posting and delivery.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (isStopped()) {
                            return;
                        }
                        if (this.listener != null) {
                            // An empty variant list is reported as a no-streams station, together
                            // with the onlyPlaylists flag.
                            if (streamVariants.size() == 0) {
                                this.listener.onNoStreamsStation(stationFinal, onlyPlaylistsFinal);
                            } else {
                                this.listener.onStreamsReady(stationFinal, streamVariants, prerollConfigFinal, promoConfigFinal, playbackEngines, downloaderEngineFinal);
                            }
                        }
                        // Swapped after delivery so that the result reaches the caller only once.
                        this.listener = EMPTY_LISTENER;
                    });
                } else if (!isStopped()) {
                    if (this.listener != null) {
                        this.listener.onNoStations();
                    }
                }
            }

        });

        return this;
    }
}
