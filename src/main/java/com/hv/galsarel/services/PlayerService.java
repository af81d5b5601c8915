/*
 * Runs a media browser service that holds at most one live player and drives station playback from
 * intents, widgets, audio focus changes and browse clients, keeping the media session, the
 * notification and the event bus in step. Start requests pass from onStartCommand into
 * handleStartIntent, which takes a wake lock, goes foreground, asks for audio focus through
 * checkEntitlement and then picks a station, either directly or through playSync, whose
 * StationLoader reports back to onStationLoaded. startPlayerInstance stops any previous player,
 * creates a new GalsarelPlayer and wires its retries; playBasic and startStreams then load the
 * streams and route player events to playerListener. stopPlaying is the shared teardown: it clears
 * the PlayerManager state, nulls the player field and posts stop events. The static instance, set
 * in onCreate and cleared in onDestroy, lets static helpers such as runOnService reach the service
 * while it runs.
 */
package com.hv.galsarel.services;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.text.TextUtils;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;
import com.bugsnag.android.Severity;
import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.R;
import com.hv.galsarel.activities.WebPlayerActivity;
import com.hv.galsarel.proto.data.BaseEntry;
import common.PlaybackMonitor;
import media.PackageValidator;
import playback.StationLoader;
import com.hv.galsarel.proto.prefs.Prefs;
import scrobble.Scrobbler;
import com.hv.galsarel.data.FavSongsTable;
import com.hv.galsarel.data.HistoryTable;
import com.hv.galsarel.data.RecentTable;
import app.storage.Station;
import app.cover.CoverDownloader;
import app.cover.SpotifyHelper;
import com.hv.galsarel.proto.ActionDelayGate;
import app.player3.EqualizerSettings;
import utils.ServiceState;
import utils.SystemUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import ads.PlayerManager;
import com.hv.galsarel.proto.sync.SyncEventBus;
import app.cover.StringUtils;
import app.cover.ThreadUtils;
import app.cover.ToastUtils;
import app.log.Logger;
import analytics.AnalyticsEvent;
import app.notification.AppMediaNotify;
import app.notification.AppMediaSession;
import app.player.GalsarelPlayer;
import app.player2.BasePlayer;
import app.player3.FileDownloadListener;
import app.player3.StartRetryController;
import app.player3.StationStartJob;
import app.player3.StationStartParams;
import app.player3.PlayerCallbacks;
import app.player3.StreamVariant;
import app.player3.TrackTitle;
import app.player3.ServiceUtil;
import app.cover.VariousHelper;
import app.cover.LogVolumeCurve;
import app.ads3.SearchRepository;
import app.feed.items.ListItem;
import app.station.StationItem;
import itunes.ITunesApi;
import itunes.ArtworkItem;
import itunes.SearchResult;
import app.player3.AudioFocusDelayer;
import app.playback.BassEngine;
import app.playback.WakeLockManager;
import app.sleep.SleepTimer;
import app.storage.StationRepository;
import com.hv.galsarel.managers.queue.QueueManager;
import com.hv.galsarel.proto.EventBuilder;
import com.hv.galsarel.proto.PlayerConfig;
import com.hv.galsarel.proto.PlayerEvent;
import com.hv.galsarel.proto.aa.AutoDataRepository;
import media.metadata.TrackMetadata;
import util.log.LogHelper;

public class PlayerService extends MediaBrowserServiceCompat {

    /**
     * Intent extra keys. onStartCommand reads the duration, source and station uri for the PLAY
     * action, and handleStopIntent reads the close flag; start() and stopFromSleepTimer write the
     * source and close flag.
     */
    public static String EXTRA_DURATION = "cmd_param_duration";
    public static String EXTRA_SOURCE = "cmd_param_source";
    public static String EXTRA_CLOSE_NOTIFICATION = "cmd_param_close_notification";
    public static String EXTRA_STATION_URI = "cmd_param_id";
    /**
     * Set in onCreate and cleared in onDestroy. getInstance and runOnServiceOr read it, so while
     * no service exists the static helpers either do nothing or run their fallback.
     */
    private static PlayerService instance;
    /**
     * Passed unchanged as the first argument of initPlayer each time startStreams runs.
     */
    public static int bufferSize = 300;
    /**
     * True from onCreate until onDestroy; returned by isRunning.
     */
    public static boolean running;

    /**
     * Non-null only while registered by setShutdownReceiver; the null check there keeps the
     * receiver from being registered twice.
     */
    private BroadcastReceiver shutdownReceiver;
    /**
     * Registered in onCreate and unregistered in destroyAction.
     */
    private BroadcastReceiver becomingNoisyReceiver;
    private ContentObserver stationObserver;
    private ContentObserver recentObserver;
    /**
     * Registered lazily on the first onStartCommand and nulled on unregister, so a later start can
     * register it again.
     */
    private BroadcastReceiver localeReceiver;
    /**
     * The pending StationLoader from the latest playSync call. Reads and writes happen under lock,
     * and both playSync and destroyAction cancel it.
     */
    private StationLoader mRVPlayerPresenter;
    /**
     * The gradual-mute timer; cancelFadeTimer cancels it and sets it to null.
     */
    private Timer timer;
    private AutoDataRepository browseTree;
    /**
     * The application's queue manager, stored in onCreate so the queue listener and the session
     * can read the queue.
     */
    private QueueManager engine;
    /**
     * Created on the first onSearch and reused afterwards; playFromSearch builds a separate
     * repository for each call.
     */
    private SearchRepository searchLoader;
    private NotificationManager notificationManager;
    private CoverDownloader artworkLoader;
    /**
     * The active player, or null when nothing plays. Many paths set it to null (stop, errors, a
     * cast load, web-player stations), so methods copy it into a local before checking and using
     * it, so a null assigned in between cannot fail the call.
     */
    private GalsarelPlayer player;
    private PlayerCallbacks playerListener;
    /**
     * Both are created in onCreate and released in destroyAction; most methods assume they are
     * set.
     */
    public AppMediaSession mediaSession;
    public AppMediaNotify notification;
    private StationRepository stationDb;
    private RecentTable recentDb;
    private HistoryTable historyTable;
    private FavSongsTable favSongsTable;
    private Prefs settings;
    /**
     * Built on the first onGetRoot call; it stays null if construction throws.
     */
    private PackageValidator packageValidator;
    private final LogHelper.TagBuilder log = LogHelper.create("PlayerService", Integer.toHexString(hashCode()));
    /**
     * The source passed to the latest stopPlaying call. onFocusRegained and isWaitingForAfBack
     * compare it with the transient-loss sources to decide whether to resume.
     */
    public String lastStopSource = null;
    /**
     * Main-thread handler used to delay the stopIfNotPlaying check after a stop-and-close request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Returned by onBind only for the PLAYER_BIND action.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Holds the delayed stop after a transient focus loss; a focus gain, a full loss or
     * abandonAudioFocus cancels it.
     */
    private final AudioFocusDelayer playQueue = new AudioFocusDelayer();
    /**
     * Holds the delayed resume after a focus gain; losses, stopPlaying and abandonAudioFocus
     * cancel it, so a queued resume cannot restart playback after a stop.
     */
    private final AudioFocusDelayer deferredQueue = new AudioFocusDelayer();
    private final LogHelper.TagBuilder playStartLog = LogHelper.create("play_start_log");
    /**
     * Guards mRVPlayerPresenter, so playSync and destroyAction never cancel or replace the loader
     * at the same time.
     */
    private final Object lock = new Object();
    /**
     * Points at onStationLoaded. It is handed to every StationLoader, and playFromSearchOrLast
     * calls it directly.
     */
    private final StationLoader.Callback playSyncCallback;
    /**
     * Set in onTaskRemoved; destroyAction then removes the notification through stopIfNotPlaying
     * instead of only clearing its artwork.
     */
    private boolean taskRemoved;
    /**
     * Volume percent for the gradual mute. It counts down from 100 on each timer tick, and
     * getFadeVolume reads it as the player's volume source.
     */
    private int fadeVolume;
    /**
     * Cached thread pool for the foreground and started-state checks, so those VariousHelper
     * queries run off the calling thread.
     */
    private final ExecutorService executor;

    /**
     * playSyncCallback refers to this instance, so the final fields are set here rather than at
     * their declarations.
     */
    public PlayerService() {
        playSyncCallback = this::onStationLoaded;
        taskRemoved = false;
        fadeVolume = 100;
        executor = Executors.newCachedThreadPool(ThreadUtils.createThreadFactory("FG Check Task"));
    }

    /**
     * Re-syncs the Bluetooth manager's receiver registration; called from onCreate and at the
     * start and end of every onStartCommand.
     */
    private void logStartCommand() {
        ((GalsarelApp) getApplication()).getBluetoothAppManager().syncReceiverRegistration("onStartCommand");
    }

    /**
     * Registers only once. On a locale change it rebuilds the notification while a player exists,
     * so the notification text follows the new language.
     */
    private void registerLocaleReceiver() {
        if (localeReceiver == null) {
            localeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (player != null) {
                        notification.updateNotification("ACTION_LOCALE_CHANGED");
                    }
                }
            };
            registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        }
    }

    /**
     * If the service runs, the stop comes before the engine is freed; otherwise the engine is
     * freed directly when initialised.
     */
    public static void reinitBass() {
        PlayerService.runOnServiceOr(PlayerService::reinitBassInstance, PlayerService::releaseBass);
    }

    /**
     * Does nothing while casting. Calling startForeground and then stopForegroundService(false)
     * leaves the notification on screen but takes the service out of the foreground state and
     * releases the wake lock.
     */
    private void showNotificationNow(boolean startService) {
        if (!getPlayerManager().isCasting()) {
            if (startService) {
                ContextCompat.startForegroundService(getApplicationContext(),
                        new Intent(getApplicationContext(), PlayerService.class));
            }
            notification.startForeground("showNotificationNow");
            stopForegroundService(false);
        }
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * The StationLoader result. A null station stops playback and posts a stop event, except while
     * casting, because the cast session plays independently.
     */
    private void onStationLoaded(Station station, String source, long duration, boolean autoPlay, String tag) {
        if (station != null) {
            play(station, source, duration, autoPlay);
        } else if (!getPlayerManager().isCasting()) {
            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_STOP));
            stopPlayback(source);
        }
    }

    /**
     * The close flag is read before stopping. The 200 ms delay lets the stop settle;
     * stopIfNotPlaying then removes the notification only if no new player has started in the
     * meantime.
     */
    private void handleStopIntent(Intent intent, String source) {
        boolean closeNotification = intent != null && intent.getBooleanExtra(EXTRA_CLOSE_NOTIFICATION, false);
        GalsarelPlayer player = this.player;
        if (player != null) {
            player.setStopReason(1, "STOP (intent cmd)");
        }

        // A sleep-timer stop records error 23 and cancels any gradual-mute timer, so the fade no
        // longer changes the volume after the stop.
        if ("sleep_timer".equals(source)) {
            getPlayerManager().setError(23, null);

            cancelFadeTimer();
        }

        stopPlaying(true, source);

        if (closeNotification) {
            mainHandler.postDelayed(this::stopIfNotPlaying, 200L);
        }
    }

    /**
     * Focus-return resumes go through PlayerManager with a source that tells a plain transient
     * loss ("af_back") from a ducking one ("af_back_duck").
     */
    private void resumeAfterFocus(PlayerService service) {
        getPlayerManager().playWithSource("af_back");
    }

    private void resumeAfterDuck(PlayerService service) {
        getPlayerManager().playWithSource("af_back_duck");
    }

    /**
     * A pending runnable takes priority over resuming. It is cleared before it runs, so a focus
     * change caused by that run cannot trigger it a second time.
     */
    private void onFocusRegained() {
        if (getPlayerManager().getPendingRunnable() != null) {
            Runnable pending = getPlayerManager().getPendingRunnable();
            getPlayerManager().setPendingRunnable(null);
            pending.run();
        } else if ("af_lost_transient".equals(lastStopSource)) {
            runOnService(this::resumeAfterFocus);
        } else if ("af_lost_transient_duck".equals(lastStopSource)) {
            runOnService(this::resumeAfterDuck);
        }
    }

    /**
     * Acts only while a player exists: it unbinds, then stops and gives up audio focus.
     */
    private void notifyServiceStop(String source) {
        if (player != null) {
            ServiceUtil.unbind(getApplicationContext(), source);
            stopPlaying(true, "service_destroy");
        }
    }

    /**
     * Keeps the audio focus request, so the system can still report a later gain that resumes
     * playback through onFocusRegained.
     */
    private void stopTransient() {
        stopPlaying(false, "af_lost_transient");
    }

    /**
     * Goes through runOnService, so nothing happens when no service instance exists.
     */
    public static void stopInstance(String source) {
        runOnService(service -> stopPlayerInstance(source, service));
    }

    /**
     * Runs from playQueue after its delay; a transient loss during an ad does not stop playback.
     */
    private void onTransientLoss() {
        if (!getPlayerManager().isAdPlaying()) {
            stopTransient();
        }
    }

    /**
     * Registered in onCreate as the PlayerManager station listener. It pushes the last station to
     * the session and, if the session state is 0, moves it to state 1 and updates the session.
     */
    private void updatePlayInfo() {
        Station item = getPlayerManager().getLastStation();

        if (item != null) {
            mediaSession
                    .setStation(item)
                    .play("updateLastPlayInfo");

            if (mediaSession.getState() == 0) {
                mediaSession
                        .setState(1)
                        .updateSession("updateLastPlayInfo", 2, 0, true);
            }
        }
    }

    private void releaseResources() {
    }

    /**
     * Only StationItem entries become playable media items; other list entries are skipped, and an
     * empty list sends an empty result.
     */
    private void sendMediaItems(Result<List<MediaBrowserCompat.MediaItem>> result, ArrayList<ListItem> list, String key) {
        List<MediaBrowserCompat.MediaItem> res = new ArrayList<>();
        for (ListItem itm : list) {
            if (itm instanceof StationItem) {
                Station station = ((StationItem) itm).getStation();
                res.add(new MediaBrowserCompat.MediaItem(station.toMediaDescription(browseTree.getStationLogo()),
                        MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }

        result.sendResult(res);
    }

    /**
     * Unregister errors are ignored, and the field is nulled either way so registerLocaleReceiver
     * registers afresh on the next start.
     */
    private void unregisterLocaleReceiver() {
        BroadcastReceiver receiver = localeReceiver;
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
        }
        localeReceiver = null;
    }

    /**
     * Passed to startRetryingPlayback as its start action, so each attempt reruns playBasic with
     * the original arguments.
     */
    private void onPlayerInit(String uri, FileDownloadListener download, int mode, String source, long duration, boolean autoPlay) {
        playBasic(uri, download, mode, source, duration, autoPlay);
    }

    /**
     * Given to startRetryingPlayback; it posts a buffering-start event followed by a retry event.
     */
    private void notifyPlayStart() {
        SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_BUFF_START, null));
        SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_RETRY));
    }

    /**
     * Given to startRetryingPlayback as its finish action; it drops the player reference and posts
     * a stop event, but leaves the foreground state alone.
     */
    private void onPlaybackFinished() {
        player = null;
        SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_STOP));
    }

    /**
     * The loop keeps the last StationItem it finds, so results [A, B] play B. With no station it
     * falls back to the current or last one, and the result goes straight to the callback without
     * a StationLoader.
     */
    private void playFromSearchOrLast(String source, long duration, boolean autoPlay, ArrayList<ListItem> list, String key) {
        Station found = null;
        if (list.size() > 0) {
            for (ListItem itm : list) {
                if (itm instanceof StationItem) {
                    found = ((StationItem) itm).getStation();
                }
            }
        }
        Station station = found == null ? currentOrLastStation() : found;
        playSyncCallback.onLoaded(station, source, duration, autoPlay, "playFromSearchOrLast");
    }

    /**
     * Installed as the player error listener in startStreams; it only posts a slow-start event.
     */
    private static void notifyPlayerStall() {
        SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_SLOW_PLAY_START, null));
    }

    /**
     * fadeVolume is a percentage. At 100 or above it means full volume 1.0; below that it is
     * converted by LogVolumeCurve.toLogVolume, for example 40 becomes toLogVolume(40).
     */
    private float getFadeVolume() {
        int volume = fadeVolume;
        return volume < 100 ? LogVolumeCurve.toLogVolume(volume) : 1.0F;
    }

    /**
     * Tries the queue first, then the next favourite, then the current station. When that station
     * is the one already playing, playStation's same-uri check turns the request into a no-op.
     */
    private Station findNextStation() {
        Station currentStation = currentOrLastStation();

        Station item = getApp().getQueueManager().getNextItem(currentStation);
        if (item == null) {
            item = getStationDb().getNextFav(currentStation);
        }

        return item != null ? item : currentStation;
    }

    /**
     * Same order as findNextStation, using the previous entries of the queue and favourites.
     */
    private Station findPrevStation() {
        Station currentStation = currentOrLastStation();

        Station item = getApp().getQueueManager().getPreviousItem(currentStation);
        if (item == null) {
            item = getStationDb().getPrevFav(currentStation);
        }

        return item != null ? item : currentStation;
    }

    /**
     * Passes the current uri, or null when there is no station, to selectRandom, and keeps the
     * current station if nothing is returned.
     */
    private Station findRandomStation() {
        Station currentStation = currentOrLastStation();

        Station item = getStationDb().selectRandom(currentStation != null ? currentStation.uri : null);

        return item != null ? item : currentStation;
    }

    /**
     * Static helpers that the method references in start() and requestStop bind to. stopWithSource
     * passes an empty Intent, so the close flag reads false.
     */
    private static void stopWithIntent(Intent intent, String source, PlayerService service) {
        service.handleStopIntent(intent, source);
    }

    private static void stopWithSource(String source, PlayerService service) {
        service.handleStopIntent(new Intent(), source);
    }

    /**
     * When the refreshed station is the selected one, the selected copy is replaced and its logo
     * reloaded, and the current station is replaced only if it shares that uri. Otherwise only a
     * current station with the same uri is replaced. Each replacement posts PLAY_DATA.
     */
    private void refreshCurrentStation(Station item) {
        if (item != null) {
            if (getPlayerManager().getSelectedStation() != null && getPlayerManager().getSelectedStation().uri.equals(item.uri)) {
                getPlayerManager().setSelectedStation(item);
                getPlayerManager().loadStationLogo(getPlayerManager().getSelectedStation(), "REFRESH_CURRENT_STATION");

                Station st = getPlayerManager().getCurrentStation();
                if (st != null && StringUtils.equalsNullSafe(getPlayerManager().getSelectedStation().uri, st.uri)) {
                    getPlayerManager().setCurrentStation(item, "refreshCurrentStation");
                    SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_PLAY_DATA, item));
                }
            } else {
                Station st = getPlayerManager().getCurrentStation();
                if (st != null && StringUtils.equalsNullSafe(st.uri, item.uri)) {
                    getPlayerManager().setCurrentStation(item, "refreshCurrentStation");
                    SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_PLAY_DATA, item));
                }
            }
        }
    }

    /**
     * Stops playback first so that no player still uses the engine when it is freed.
     */
    private static void reinitBassInstance(PlayerService service) {
        service.stopPlayback("bass_reinit");
        if (BassEngine.isInitialized()) {
            BassEngine.free();
        }
    }

    private static void releaseBass() {
        if (BassEngine.isInitialized()) {
            BassEngine.free();
        }
    }

    /**
     * Schedules a stop of the download after the request offset; installed only for offsets above zero.
     */
    private static void applyDownloadResult(StationStartParams request, BasePlayer download, File file) {
        download.scheduleStop(request.getOffset());
    }

    /**
     * Run on a background thread from stopPlaying.
     */
    private void stopCast(String source) {
        getPlayerManager().getCastPlayer().stop(source, "stop, source=" + source);
    }

    /**
     * Clears the current station, the pending runnable, the error state and any artwork search.
     * The field is nulled before the player stops, so callbacks fired during the stop see no
     * player. A failing stop is logged as a warning and teardown continues, and the stop event
     * carrying TRUE is posted only when a player existed.
     */
    private static void stopPlayerInstance(String source, PlayerService service) {
        service.getPlayerManager().setCurrentStation(null, source);
        service.getPlayerManager().setPendingRunnable(null);
        service.getPlayerManager().setError(null, null);
        service.cancelArtworkSearch();

        GalsarelPlayer player = service.player;
        service.player = null;
        if (player != null) {
            try {
                player.setStopReason(1, "before play");
                player.stopWithReason("stopPlayerInstance", source, null, null);
            } catch (Exception e) {
                logging2.Logger.logError(e, Severity.WARNING);
            }
            Logger.dispatchMessage(new AnalyticsEvent("Playback Stop"));
            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_STOP).setExtra(Boolean.TRUE));
        }
    }

    /**
     * Runs on the executor; it restarts the foreground notification only when the system reports
     * the service is not in the foreground.
     */
    private void updateForegroundStateIfNeeded() {
        if (!VariousHelper.isServiceForeground(getApplicationContext(), PlayerService.class)) {
            notification.startForeground("updateForegroundStateIfNeeded");
        }
    }

    /**
     * Runs on the executor from checkAutostart and starts the service only when it is not already
     * started.
     */
    private void ensureServiceRunning() {
        if (!VariousHelper.isServiceStarted(getApplicationContext(), PlayerService.class)) {
            ServiceUtil.startPlayerService(getApplicationContext());
        }
    }

    public static void runOnService(PlayerService.InstanceCallback callback) {
        runOnServiceOr(callback, null);
    }

    /**
     * Cancels the cover download only if the loader was already created, so cancelling never
     * builds one; the iTunes search is cancelled in every case.
     */
    private void cancelArtworkSearch() {
        if (getArtworkLoaderIfSet() != null) {
            getArtworkLoaderIfSet().cancel();
        }
        ITunesApi.get().cancel();
    }

    /**
     * Reads the instance once and runs the callback on the caller's thread; unavailable may be
     * null.
     */
    public static void runOnServiceOr(PlayerService.InstanceCallback callback, PlayerService.UnavailableCallback unavailable) {
        PlayerService service = getInstance();
        if (service != null) {
            callback.onInstance(service);
        } else if (unavailable != null) {
            unavailable.onUnavailable();
        }
    }

    private synchronized void play(Station item, String source, long duration, boolean autoPlay) {
        playStation(item, null, source, duration, autoPlay);
    }

    /**
     * fadeVolume keeps its current value; only the next GRADUAL_MUTE start resets it to 100.
     */
    private void cancelFadeTimer() {
        Timer fadeTimer = timer;
        if (fadeTimer != null) {
            fadeTimer.cancel();
            timer = null;
        }
    }

    /**
     * Resets both focus queues first, so no delayed stop or resume fires during teardown. The
     * player is stopped before the engine is freed. The engine stays initialised while an
     * AlarmPlayerService instance exists.
     */
    private synchronized void destroyAction() {
        playQueue.reset();
        deferredQueue.reset();
        cancelFadeTimer();
        WakeLockManager.getInstance().release();
        notifyServiceStop("destroyAction");
        if (AlarmPlayerService.getInstance() == null) {
            BasePlayer.execute(BassEngine::free);
        }
        PlaybackMonitor.get().stop(getApplicationContext());
        getApp().getAudioFocus().clearFocusListener(this);
        getPlayerManager().setCurrentStation(null, "destroyAction");
        getPlayerManager().releaseCastPlayer();
        getPlayerManager().setArtwork(null);
        getPlayerManager().setArtworkPair(null, null);
        mediaSession.release();
        notification.release("destroyAction");
        cancelArtworkSearch();

        CoverDownloader loader = artworkLoader;
        if (loader != null) {
            loader.reset();
            artworkLoader = null;
        }

        // Observers and receivers are unregistered only if set and then nulled, so calling this
        // twice does no harm.
        if (stationObserver != null) {
            getContentResolver().unregisterContentObserver(stationObserver);
        }
        stationObserver = null;

        if (recentObserver != null) {
            getContentResolver().unregisterContentObserver(recentObserver);
        }
        recentObserver = null;

        BroadcastReceiver receiver = becomingNoisyReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
            becomingNoisyReceiver = null;
        }

        // Takes the same lock as playSync, so a loader created concurrently is either cancelled
        // here or created after this point.
        synchronized (lock) {
            StationLoader stationLoader = mRVPlayerPresenter;
            if (stationLoader != null) {
                stationLoader.cancel();
            }
        }

        setShutdownReceiver(false);
        releaseResources();
        unregisterLocaleReceiver();

        // After a task removal the notification goes away unless a player is still active;
        // otherwise only its artwork is cleared.
        if (taskRemoved) {
            stopIfNotPlaying();
        } else {
            notification.setArtwork(null);
        }

        SystemUtils.markServiceStopped(getApplicationContext(), "PlayerService.destroyAction");
    }

    /**
     * A request for the station already playing (same uri) returns at once, and an empty uri is
     * ignored. The station is attached to the new player afterwards, because startPlayerInstance
     * creates a fresh player.
     */
    private synchronized void playStation(Station item, FileDownloadListener download, String source, long duration, boolean autoPlay) {
        Station current = getPlayerManager().getCurrentStation();
        if (current != null && current.uri != null && Station.isEqualsByUri(current, item)) {
            return;
        }

        if (!Station.isEmptyUri(item)) {
            getPlayerManager().setCurrentStation(item, source);
            startPlayerInstance(item.uri, download, 1, false, source, duration, autoPlay);

            GalsarelPlayer player = this.player;
            if (player != null) {
                player.setStation(item);
            }
        }
    }

    /**
     * Stops AlarmPlayerService playback before anything else. skipSame lets a caller avoid
     * restarting the same uri; playStation passes false and does its own check first.
     */
    private synchronized void startPlayerInstance(String uri, FileDownloadListener download, int mode, boolean skipSame,
                                                  String source, long duration, boolean autoPlay) {
        AlarmPlayerService.stopBeforePlay();

        Station current = getPlayerManager().getCurrentStation();
        if (skipSame && current != null) {
            String currentUri = current.uri;
            if (currentUri != null && currentUri.equals(uri)) {
                return;
            }
        }

        // stopInstance runs stopPlayerInstance on this running instance, which clears the current
        // station. The lookup below therefore normally falls back to the last played station, or
        // to a bare Station that holds only the uri.
        stopInstance("station_changed");

        getPlayerManager().notifyMetadataListener();
        getPlayerManager().setNotificationArtwork(null, null, "");

        Station station = getPlayerManager().getCurrentStation();
        if (station == null || !TextUtils.equals(station.uri, uri)) {
            station = getPlayerManager().getLastStation();
            if (station == null || !TextUtils.equals(station.uri, uri)) {
                station = new Station();
                station.uri = uri;
            }
        }

        getPlayerManager().setCurrentStation(station, source);
        getPlayerManager().setLastPlayedStation(station);
        getPlayerManager().updateRecent(station);

        getPlayerManager().reportPlayCount(station);

        // The logo is loaded only when the station carries valid logo information; a bare uri-only
        // Station skips this.
        if (station.isValidLogoInfo()) {
            getPlayerManager().loadStationLogo(station, "play");
        }

        getStationDb().notifyPlayStatusTables();

        // Before the stream starts, the session shows the station with no title or artwork, in
        // state 6.
        mediaSession.setTitle(null).setArtwork(null, null).setStation(station).setState(6).updateSessionWithNotify("play", true);

        Prefs prefs = Prefs.get(getApplicationContext());
        // One-shot flag: the first-play event fires only once, because the preference is cleared
        // here.
        if (prefs.isFirstStationPlay()) {
            prefs.clearFirstStationPlay();
            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_FIRST_PLAY, null));
        }

        (player = new GalsarelPlayer(getApp().getQueueManager())
                .setListener(playerListener)
                .setLiveMode("bt".equals(source))
                .setStationId(duration))
                .startRetryingPlayback(uri, getApplicationContext(),
                        () -> onPlayerInit(uri, download, mode, source, duration, autoPlay),
                        new StartRetryController.ProgressListener() {
                            // Start failure: the player is dropped, the current station and error
                            // are cleared, a stop event is posted and playback stops with focus
                            // given up.
                            @Override
                            public void onError(int code) {
                                PlayerService.this.player = null;
                                getPlayerManager().setCurrentStation(null, source);
                                getPlayerManager().setError(null, null);

                                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_STOP));

                                stopPlaying(true, "error");
                            }

                            // Sets error 17, posts it as an error event, and then stops the same
                            // way as onError.
                            @Override
                            public void onProgress(int code) {
                                PlayerService.this.player = null;
                                getPlayerManager().setCurrentStation(null, source);

                                Integer error = 17;
                                getPlayerManager().setError(error, null);
                                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ERROR, error));

                                stopPlaying(true, "error");
                            }
                        },
                        this::notifyPlayStart,
                        this::onPlaybackFinished);
    }

    /**
     * Lookup order: PlayerManager's last station, then the station stored under last_play_uri,
     * then the one under init_station_uri, found by uri in the station table. Returns null when
     * none exists.
     */
    private Station currentOrLastStation() {
        Station item = getPlayerManager().getLastStation();
        if (item != null) {
            return item;
        }

        Prefs prefs = Prefs.get(getApplicationContext());
        String uri = prefs.getString("last_play_uri");
        if (uri == null) {
            uri = prefs.getString("init_station_uri");
        }

        if (uri != null) {
            return getStationDb().selectOne("uri", uri);
        }

        return null;
    }

    /**
     * Clears the previous error first. When on a mobile network with cellular playback turned off
     * (the preference defaults to true), it sets error 22, leaves the foreground state, posts the
     * error with its message and stops any player without loading streams.
     */
    private void playBasic(String uri, FileDownloadListener download, int mode, String source, long duration, boolean autoPlay) {
        getPlayerManager().setError(null, null);

        if (VariousHelper.isMobileNetwork(getApplicationContext())
                && !Prefs.get(getApplicationContext()).getBoolean("player_use_cellular_data", true)) {
            getPlayerManager().setCurrentStation(null, source);
            getPlayerManager().setError(22, null);

            stopForegroundService(false);

            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ERROR, Integer.valueOf(22)).setExtra(getPlayerManager().getErrorMessage()));

            GalsarelPlayer player = this.player;
            if (player != null) {
                player.stopWithReason("playBasic - no mobile", null, source, null);
                this.player = null;
            }
            return;
        }

        cancelArtworkSearch();

        // If the player was dropped between creation and this call, no stream is loaded.
        GalsarelPlayer player = this.player;
        if (player != null) {
            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ON_START));

            player.loadStream(getApplicationContext(), uri, new StationStartJob.Listener() {
                private void loadLogo(Station station) {
                    getPlayerManager().loadStationLogo(station, "play-DataFromDb");
                }

                @Override
                public void onNoStreamsStation(Station station, boolean hasAlternative) {
                    Logger.dispatchMessage(new AnalyticsEvent("No Streams From API").putProperty("Station", station.uri).putProperty("Source", "api"));
                    playerListener.onError(!station.isStreamIsPlaylist() && !hasAlternative ? 5 : -4, null);
                }

                @Override
                public void onNoStations() {
                    playerListener.onError(5, null);
                }

                // Pre-roll settings are stored only when the ad config enables pre-roll. While
                // casting, the streams go to the cast player and the local player is dropped;
                // otherwise startStreams starts local playback. The shutdown receiver is armed
                // after each start.
                @Override
                public void onStreamsReady(Station station, ArrayList<StreamVariant> streams, PlayerConfig config,
                                            PlayerConfig adConfig, int streamIndex, int attempt) {
                    mediaSession.setStation(station).play("onPlayDataReady");
                    getPlayerManager().loadStationLogo(station, "play");

                    if (adConfig != null && adConfig.isPreRollEnabled()) {
                        getPlayerManager().setSession(adConfig);
                    }

                    if (isCastConnected()) {
                        getPlayerManager().getCastPlayer().load(station, streams, config, duration, source);
                        PlayerService.this.player = null;
                    } else {
                        startStreams(station, streams, download, mode, config, streamIndex, attempt);
                    }

                    SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ONREADY, station));
                    Logger.dispatchMessage(new AnalyticsEvent("Playing").putProperty("Station", station.uri).putProperty("Source", "Player"));

                    setShutdownReceiver(true);
                }

                // The ad flags follow the station's banner and interstitial availability. A silent
                // update skips ONREADY, but PLAY_DATA is always posted; the logo reload is posted
                // to the main looper.
                @Override
                public void onStationUpdated(Station station, boolean silent, boolean reloadLogo) {
                    mediaSession.setStation(station).play("onStation");
                    getPlayerManager().setCurrentStation(station, source);

                    Prefs.get(getApplicationContext())
                            .setAdsTemporaryDisabled(!station.isBannerAdsAvailable(), !station.isInterstitialAdsAvailable());

                    if (!silent) {
                        SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ONREADY, station));
                    }
                    SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_PLAY_DATA, station));

                    if (reloadLogo) {
                        new Handler(Looper.getMainLooper()).post(() -> loadLogo(station));
                    }
                }

                @Override
                public void onRecentUpdated(Station station) {
                    getPlayerManager().updateCurrentStation(station, "onRecentUpdated");
                }

                @Override
                public void onError(String message) {
                    playerListener.onError(5, message);
                }

                @Override
                public void onStopped(String message, boolean flag) {
                }

                // Web-player stations cannot play here: the player is dropped, playback stops
                // while keeping focus, and the station opens in WebPlayerActivity.
                @Override
                public void onWebPlayerStation(Station station) {
                    PlayerService.this.player = null;
                    getPlayerManager().setCurrentStation(null, source);
                    stopPlaying(false, "web_player");

                    SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_OPEN_WEBPLAYER, station));

                    WebPlayerActivity.start(getApplicationContext(), station);
                }

                @Override
                public void onNotFound() {
                    playerListener.onError(-7, null);
                }

                @Override
                public void onStart() {
                    SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_BUFF_START, null));
                }
            }, source, duration, autoPlay, false);
        }
    }

    /**
     * Builds a new SearchRepository with mode 1 on every call; onSearch uses a shared one with
     * mode 3.
     */
    private void playFromSearch(String source, long duration, String query, boolean autoPlay) {
        new SearchRepository(getApplicationContext(), 1)
                .search(query, true, (list, key) -> playFromSearchOrLast(source, duration, autoPlay, list, key), "create");
    }

    /**
     * When no stream variants arrive, the station's own stream_url becomes the only variant, with
     * the same value twice. If both are missing, an empty list is passed on. The volume source
     * reads fadeVolume on each call, so a gradual mute already running also applies to this
     * stream.
     */
    private void startStreams(Station station, ArrayList<StreamVariant> streams, FileDownloadListener download, int mode,
                              PlayerConfig config, int streamIndex, int attempt) {
        ArrayList<StreamVariant> urls = new ArrayList<>();
        String streamUrl;
        if ((streams == null || streams.size() == 0) && (streamUrl = station.stream_url) != null) {
            urls.add(new StreamVariant(streamUrl, streamUrl));
        } else if (streams != null) {
            urls.addAll(streams);
        }

        GalsarelPlayer player = this.player;
        if (player != null) {
            player.initPlayer(bufferSize, getApplicationContext(), mode, streamIndex, attempt)
                    .setEventBuilder(new EventBuilder("BassPlayer"))
                    .setListener(playerListener)
                    .setPlayerErrorListener(() -> notifyPlayerStall())
                    .setVolumeSource(() -> getFadeVolume())
                    .loadWithPreRoll(station, download, urls, config);
        }

        PlaybackMonitor.get().start(getApplicationContext());
    }

    /**
     * A selected station plays at once; otherwise the current-or-last lookup runs through a
     * StationLoader.
     */
    private void playCurrentOrLast(String source, long duration, boolean autoPlay) {
        if (getPlayerManager().getSelectedStation() != null) {
            play(getPlayerManager().getSelectedStation(), source, duration, autoPlay);
        } else {
            playSync(this::currentOrLastStation, source, duration, autoPlay);
        }
    }

    private void playNext(String source, long duration, boolean autoPlay) {
        playSync(this::findNextStation, source, duration, autoPlay);
    }

    private GalsarelApp getApp() {
        return (GalsarelApp) getApplication();
    }

    /**
     * Creates the loader once and installs the callback. Covers are applied only while the player
     * is active, paused or buffering; a cover that arrives after a stop clears the artwork instead
     * of showing it.
     */
    private CoverDownloader getArtworkLoader() {
        if (artworkLoader == null) {
            (artworkLoader = CoverDownloader.getInstance(getApplicationContext())).setCallback(new CoverDownloader.ResultCallback2() {
                @Override
                public void onResult(long id, Bitmap cover, Bitmap full, Bitmap blurred, String source) {
                    boolean existPlayer = player != null && (player.hasActiveSource() || player.isPaused() || player.isBuffering());

                    if (existPlayer) {
                        getPlayerManager().setArtworkWithSource(cover, source);
                        getPlayerManager().setArtworkPair(blurred, full);
                        notification.setArtwork(full);
                        SyncEventBus.getBus().post(new PlayerEvent(17, full));
                        SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK, getPlayerManager().getArtworkSmall(), getPlayerManager().getArtworkSource()));
                    } else {
                        getPlayerManager().setArtwork(null);
                        getPlayerManager().setNotificationArtwork(null, null, null);
                    }
                }
            });
        }

        return artworkLoader;
    }

    private void playPrevious(String source, long duration, boolean autoPlay) {
        playSync(this::findPrevStation, source, duration, autoPlay);
    }

    /**
     * Returns the loader without creating it, for the cancel paths.
     */
    private CoverDownloader getArtworkLoaderIfSet() {
        return artworkLoader;
    }

    private void playRandom(String source, long duration, boolean autoPlay) {
        playSync(this::findRandomStation, source, duration, autoPlay);
    }

    /**
     * Cancels the previous loader, so only the latest request reaches onStationLoaded. The loader
     * starts from its constructor; nothing else is called on it here.
     */
    private void playSync(StationLoader.Source stationSource, String source, long duration, boolean autoPlay) {
        synchronized (lock) {
            StationLoader loader = mRVPlayerPresenter;
            if (loader != null) {
                loader.cancel();
            }
            mRVPlayerPresenter = new StationLoader(stationSource, playSyncCallback, source, duration, autoPlay, "playSync");
        }
    }

    public static PlayerService getInstance() {
        return instance;
    }

    /**
     * Runs handleStopIntent on the running service with the given source and close flag; nothing
     * happens when no service runs.
     */
    public static void start(Context context, String source, boolean closeNotification) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_CLOSE_NOTIFICATION, closeNotification);
        runOnService(service -> stopWithIntent(intent, source, service));
    }

    public static void requestStop(String source) {
        runOnService(service -> stopWithSource(source, service));
    }

    /**
     * Used when audio focus is refused: it refreshes the notification and leaves the foreground
     * state without starting playback.
     */
    private void resetPlayerState(String source) {
        notification.updateNotification("handleNoAfAction");
        stopForegroundService(false);
    }

    public boolean isCastConnected() {
        return getPlayerManager().isCasting();
    }

    /**
     * True only while ActionDelayGate reports this call blocked and audio focus is held;
     * togglePlayPause then does nothing.
     */
    public boolean isSpotifyAvailable() {
        return ActionDelayGate.Companion.getInstance().isBlocked("PlayerService.togglePlayPause", this) && getApp().getAudioFocus().hasFocus();
    }

    /**
     * True once a browse client has opened a parent node.
     */
    public boolean isAutoEnabled() {
        return browseTree.getParentMediaId() != null;
    }

    public AutoDataRepository getBrowseTree() {
        return browseTree;
    }

    public boolean hasPlayer() {
        return player != null;
    }

    /**
     * While casting, the answer comes from the cast player, not the local one.
     */
    public boolean isPlaying() {
        if (isCastConnected()) {
            return getPlayerManager().getCastPlayer().isPlaying();
        }
        GalsarelPlayer player = this.player;
        return player != null && player.hasActiveSource();
    }

    /**
     * The wake lock depends on the source: "af_back" acquires without releasing first, "autostart"
     * acquires only when no player exists, and any other source releases the lock and then
     * acquires it again.
     */
    @SuppressLint("WrongConstant")
    public void handleStartIntent(StationStartParams request) {
        ServiceState.mark(this, true);

        String source = request.getSource();
        switch (source == null ? "" : source) {
            case "af_back":
                WakeLockManager.getInstance().acquire(getApplicationContext(), "startServiceAsForeground");
                break;
            case "autostart":
                if (player == null) {
                    WakeLockManager.getInstance().acquire(getApplicationContext(), "startServiceAsForeground");
                }
                break;
            default:
                WakeLockManager.getInstance().release().acquire(getApplicationContext(), "startServiceAsForeground");
                break;
        }

        // The service is started as a foreground service here, and startForeground follows below
        // once the notification is set.
        ContextCompat.startForegroundService(getApplicationContext(),
                new Intent(getApplicationContext(), PlayerService.class));

        int newState;
        // For the toggle action, the notification state is chosen before the toggle runs: 3 while
        // an ad plays (the notification state is not changed), 1 when something is active, 6 when
        // idle. Example: toggling while playing shows state 1 and then stops.
        if (request.getAction() == 7) {
            if (getPlayerManager().isAdPlaying()) {
                newState = 3;
            } else if (isPlaying() || isLoading() || getPlayerManager().isAdPlaying() || player != null) {
                notification.setState(1);
                newState = 1;
            } else {
                notification.setState(6);
                newState = 6;
            }
        } else {
            notification.setState(6);
            newState = 6;
        }

        // The notification title and subtitle come from the session metadata for the chosen state
        // and the requested station, and the logo is cleared.
        TrackMetadata data = mediaSession.buildMetadata(newState, request.getStation());
        notification.setTitle(data.displayTitle)
                .setSubtitle(data.displaySubtitle)
                .setStationLogo(null);

        notification.startForeground("startServiceAsForeground");

        boolean autoPlay = true;

        // Action 6 plays the requested station without asking for focus. Action 7 toggles: an ad
        // is paused or resumed, an idle service starts playing, anything else stops. Every other
        // action needs focus first.
        switch (request.getAction()) {
            case 6:
                play(request.getStation(), source, request.getDuration(), autoPlay);
                break;

            case 7:
                if (getPlayerManager().isAdPlaying()) {
                    if (checkEntitlement("startServiceAsForeground|PLAY_STOP_TOGGLE|source=" + source)) {
                        getPlayerManager().getPlayer().togglePauseResume();
                    }
                } else if (!isPlaying() && !isLoading() && !getPlayerManager().isAdPlaying() && player == null) {
                    if (checkEntitlement("startServiceAsForeground|PLAY_STOP_TOGGLE")) {
                        playCurrentOrLast(source, request.getDuration(), autoPlay);
                    } else {
                        resetPlayerState("startServiceAsForeground|PLAY_STOP_TOGGLE");
                    }
                } else {
                    stopPlaying(true, source);
                }
                break;

            default:
                if (checkEntitlement("startServiceAsForeground")) {
                    switch (request.getAction()) {
                        case 1:
                            playCurrentOrLast(source, request.getDuration(), autoPlay);
                            break;
                        case 2:
                            playPrevious(source, request.getDuration(), autoPlay);
                            break;
                        case 3:
                            playNext(source, request.getDuration(), autoPlay);
                            break;
                        case 4:
                            playRandom(source, request.getDuration(), autoPlay);
                            break;
                        case 5:
                            playFromSearch(source, request.getDuration(), request.getSearchQuery(), autoPlay);
                            break;
                        default:
                            // Action 0 (a PLAY intent) with a positive offset passes a download
                            // listener; otherwise the station plays directly.
                            if (request.getOffset() > 0L) {
                                playStation(request.getStation(),
                                        (download, file) -> applyDownloadResult(request, download, file),
                                        source,
                                        request.getDuration(),
                                        autoPlay);
                            } else {
                                play(request.getStation(), source, request.getDuration(), autoPlay);
                            }
                            break;
                    }

                    // Sleep timer given in seconds
                    if (request.getSleepTimer() > 0L) {
                        SleepTimer.getInstance().start(request.getSleepTimer() * 1000L);
                    }
                } else {
                    resetPlayerState("startServiceAsForeground");
                }
                break;
        }
    }

    public void stopPlayback(String source) {
        stopPlaying(true, source);
    }

    public boolean isLoading() {
        GalsarelPlayer player = this.player;
        return player != null && player.isBuffering();
    }

    /**
     * Each stop clears the shared station, artwork, pending runnable and queued resume.
     * giveUpFocus false keeps the focus request, so a later gain can resume playback.
     */
    public void stopPlaying(boolean giveUpFocus, String source) {
        Logger.logMessage("PlayerService.stop: source=" + source + ", useGiveUpAudioFocus=" + giveUpFocus
                + ", isCastConnected=" + isCastConnected());

        // Transient focus loss keeps the foreground state so playback can come back
        boolean transientLoss = "af_lost_transient".equals(source)
                || ("af_lost_transient_duck".equals(source)
                && Prefs.get(getApplicationContext()).isPauseOnDuck()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S);

        // Recorded before any teardown, so focus callbacks triggered during the stop already see
        // the new source.
        lastStopSource = source;
        if (giveUpFocus) {
            abandonAudioFocus(source);
        }

        deferredQueue.cancel();
        PlaybackMonitor.get().stop(getApplicationContext());

        getPlayerManager().setCurrentStation(null, source);
        getPlayerManager().notifyMetadataListener();
        getPlayerManager().setNotificationArtwork(null, null, null);
        getPlayerManager().setPendingRunnable(null);
        getApp().getBluetoothAppManager().cancelDelayedAction();

        cancelArtworkSearch();

        // The session moves to state 1 with no artwork even when no player existed.
        mediaSession.setState(1).setArtwork(null, null).updateSessionWithNotify("stop", true);

        GalsarelPlayer player = this.player;
        boolean notifyStop;
        if (player != null) {
            player.stopWithReason("stop", source, null, null);
            Logger.dispatchMessage(new AnalyticsEvent("Playback Stop"));
            notifyStop = true;
        } else {
            notifyStop = false;
        }
        this.player = null;

        // With the hard-stop preference, the engine is freed on every stop.
        if (settings.isBassHardStop()) {
            BassEngine.free();
        }

        // A stop caused by a cast connection leaves the cast session running. Any other stop while
        // casting stops the cast player off the main thread and counts as a stop to announce.
        if (isCastConnected() && !"cast_connect".equals(source)) {
            ThreadUtils.executeInBackground(() -> stopCast(source));
            notifyStop = true;
        }

        // The stop event is posted only if a local player or a cast session was stopped, but the
        // artwork-clear events are always posted.
        if (notifyStop) {
            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_STOP));
        }
        SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK, null).setExtra("from_stop"));
        SyncEventBus.getBus().post(new PlayerEvent(17, null));

        // Example: a duck stop with pause-on-duck on Android 12 or later keeps the foreground
        // state and the wake lock; the same stop on older versions drops both unless the
        // always-foreground preference is on.
        if (!transientLoss && !settings.isPlayerServiceAlwaysFg()) {
            stopForegroundService(false);
        }

        Scrobbler.get(getApplicationContext()).scrobbleCancel();

        if (!transientLoss) {
            WakeLockManager.getInstance().release();
        }
    }

    /**
     * Also releases the wake lock; true removes the notification, false leaves it showing.
     */
    public void stopForegroundService(boolean removeNotification) {
        WakeLockManager.getInstance().release();
        stopForeground(removeNotification);
    }

    public void stopForegroundService(boolean removeNotification, String reason) {
        logging2.Logger.log("PlayerService.stopForegroundService: " + reason);
        stopForegroundService(removeNotification);
    }

    /**
     * Acts like a stop intent from the sleep timer: error 23, any fade cancelled, focus given up,
     * and the notification kept because the close flag is not set.
     */
    public void stopFromSleepTimer() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SOURCE, "sleep_timer");
        handleStopIntent(intent, "sleep_timer");
    }

    /**
     * With focus handling turned off in preferences, this grants without requesting focus;
     * otherwise the result of the focus request decides.
     */
    public boolean checkEntitlement(String source) {
        if (Prefs.get(getApplicationContext()).isPlayerIgnoreAf()) {
            return true;
        }
        return getApp().getAudioFocus().requestFocus(source);
    }

    public void updateAfterBillingRefresh() {
        notification.updateNotification("updateAfterBillingRefresh");
    }

    /**
     * Does nothing while no station is current. Turning covers on re-posts the stored large and
     * small artwork; turning them off clears it everywhere, including the session.
     */
    public void updateCoverSettings() {
        boolean showCovers = Prefs.get(getApplicationContext()).isPlayerShowCovers();
        if (getPlayerManager().getCurrentStation() != null) {
            if (showCovers) {
                SyncEventBus.getBus().post(new PlayerEvent(17, getPlayerManager().getArtworkLarge()));
                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK, getPlayerManager().getArtworkSmall(), getPlayerManager().getArtworkSource()));
            } else {
                getPlayerManager().setArtworkPair(null, null);
                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK, null, null));
                SyncEventBus.getBus().post(new PlayerEvent(17, null));
                mediaSession.setArtwork(null, null).playSilently("updateCoverSettings");
            }
        }
    }

    public void applyEqualizer(boolean enabled, EqualizerSettings settings) {
        GalsarelPlayer player = this.player;
        if (player != null) {
            player.applyEqualizer(enabled, settings);
        }
    }

    /**
     * Both the always-foreground preference and force must be true.
     */
    public void updateForegroundNotification(boolean force) {
        if (settings.isPlayerServiceAlwaysFg() && force) {
            notification.startForeground("updateForegroundNotification");
        }
    }

    /**
     * The system query runs on the executor and happens only while a player exists.
     */
    public void updateForegroundState() {
        if (hasPlayer()) {
            executor.execute(this::updateForegroundStateIfNeeded);
        }
    }

    public void refreshSession() {
        mediaSession.refresh("refreshSession");
    }

    /**
     * A screen asks for the player's state again (after a Spotify login, a cast session): the
     * session is refreshed, and the notification while a player exists.
     */
    public void refreshState() {
        refreshSession();
        if (hasPlayer()) {
            updateNotificationState("refreshState");
        }
    }

    public GalsarelPlayer getPlayer() {
        return player;
    }

    public boolean hasAudioFocus() {
        return getApp().getAudioFocus().hasFocus();
    }

    /**
     * Stopped by a transient focus loss, so playback resumes when focus comes back.
     */
    public boolean isWaitingForAfBack() {
        return "af_lost_transient".equals(lastStopSource) || "af_lost_transient_duck".equals(lastStopSource);
    }

    /**
     * State 2 while playing, 1 when neither an ad plays nor a stream loads, and 6 otherwise,
     * during an ad or while buffering.
     */
    public void updateNotificationState(String source) {
        if (isPlaying()) {
            notification.setState(2);
        } else if (!getPlayerManager().isAdPlaying() && !isLoading()) {
            notification.setState(1);
        } else {
            notification.setState(6);
        }
        notification.updateNotification(source);
    }

    /**
     * Either the always-foreground preference or autostart mode 1 starts the service from the
     * executor.
     */
    public void checkAutostart() {
        Prefs prefs = Prefs.get(getApplicationContext());
        boolean alwaysVisible = prefs.isPlayerServiceAlwaysFg();
        boolean autostart = prefs.getAutostartMode() == 1;
        if (alwaysVisible || autostart) {
            executor.execute(this::ensureServiceRunning);
        }
    }

    /**
     * Registering needs both true and the experiment preference. Any other call unregisters; it is
     * armed in onCreate and after each stream start, and disarmed in destroyAction.
     */
    public synchronized void setShutdownReceiver(boolean value) {
        if (value && settings.isExperimentStopOnShutdown()) {
            if (shutdownReceiver == null) {
                shutdownReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        stopPlayback("shutdown");
                    }
                };
                registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
            }
        } else {
            BroadcastReceiver receiver = shutdownReceiver;
            if (receiver != null) {
                unregisterReceiver(receiver);
                shutdownReceiver = null;
            }
        }
    }

    public void updateSpotifyLoginStatus() {
        mediaSession.updateSession("updateSpotifyLoginStatus", 2, 0, true);
        SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_SPOTIFY_STATUS));
    }

    /**
     * If the validator could not be built, the null validator throws during the check, which is
     * caught, so the caller gets root_item_empty. Every root carries the same content-style and
     * search extras.
     */
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        if (packageValidator == null) {
            try {
                packageValidator = new PackageValidator(this, R.xml.allowed_media_browser_callers);
            } catch (Exception ignored) {
            }
        }

        boolean validRequest = false;
        try {
            validRequest = packageValidator.isKnownCaller(clientPackageName, clientUid);
        } catch (Exception ignored) {
        }

        Bundle extras = new Bundle();
        extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2);
        extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2);
        extras.putBoolean("android.media.browse.AUTO_TABS_OPT_IN_HINT", true);
        extras.putBoolean("android.media.browse.SEARCH_SUPPORTED", true);

        if (validRequest) {
            // A known caller that asks for recent items gets the recent root; other known callers
            // get the full tree.
            if (rootHints != null && rootHints.getBoolean("android.service.media.extra.RECENT")) {
                return new BrowserRoot("root_item_recent", extras);
            }
            return new BrowserRoot("root_item", extras);
        }

        return new BrowserRoot("root_item_empty", extras);
    }

    /**
     * AutoDataRepository answers all child requests, and its parent media id records the node the
     * client has open.
     */
    @Override
    public void onLoadChildren(String parentMediaId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        browseTree.loadChildren(parentMediaId, result);
    }

    @Override
    public void onLoadItem(String itemId, Result<MediaBrowserCompat.MediaItem> result) {
        super.onLoadItem(itemId, result);
    }

    public void hideNotification() {
        notification.setForegroundFlag(false);
    }

    /**
     * Unless focus handling is switched off in preferences or a cast session is active,
     * -2 only schedules a delayed transient stop and drops any pending resume. -1 cancels both
     * queued actions, clears pending state and counts as a full loss. 1 cancels a pending
     * transient stop and schedules a resume. -3 and 3 take the duck path.
     */
    public void handleAudioFocusChange(int focusChange) {
        // player and the preferences are read once at entry, so the decisions below use one
        // consistent snapshot.
        Prefs prefs = Prefs.get(getApplicationContext());
        GalsarelPlayer player = this.player;
        boolean pauseOnDuck = prefs.isPauseOnDuck();

        if (!prefs.isPlayerIgnoreAf() && !isCastConnected()) {
            boolean loss = false;
            boolean duck = false;

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    loss = true;
                    duck = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // A transient loss only queues the stop; onTransientLoss runs after the delay,
                    // and a gain arriving first cancels it. The early return skips the stop and
                    // duck handling below.
                    playQueue.schedule(this::onTransientLoss);
                    deferredQueue.cancel();
                    return;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A full loss cancels both queued actions and the pending runnable, so nothing
                    // resumes or stops later, and then stops at once below.
                    deferredQueue.cancel();
                    playQueue.cancel();
                    getPlayerManager().setPendingRunnable(null);
                    loss = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // A gain cancels any queued transient stop and queues onFocusRegained, which
                    // decides whether to resume.
                    playQueue.cancel();
                    deferredQueue.schedule(this::onFocusRegained);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    duck = true;
                    break;
                default:
                    break;
            }

            // Only a non-duck loss with an active, paused or buffering player stops playback; the
            // player gets stop reason 2 first.
            boolean paused = player != null && player.isPaused();
            if (player != null && loss && (player.hasActiveSource() || paused || player.isBuffering()) && !duck) {
                player.setStopReason(2, "onAudioFocusChange");
                stopPlayback("af_lost");
                return;
            }

            // With pause-on-duck, a duck stops playback under the transient-duck source and keeps
            // focus; otherwise tags are turned off and the player fades to the ducking volume from
            // preferences.
            if (duck) {
                if (player != null) {
                    if (pauseOnDuck) {
                        stopPlaying(false, "af_lost_transient_duck");
                    } else {
                        player.setTagsEnabled(false);
                        player.fadeOut(null, Prefs.get(getApplicationContext()).getPlayerDuckingVolume());
                    }
                }
            } else if (player != null) {
                player.setNormalization(false, true);
            }
            return;
        }

        // With focus ignored or while casting, focus changes only cancel queued actions: a full
        // loss drops a queued resume and a gain drops a queued stop.
        if (focusChange != AudioManager.AUDIOFOCUS_LOSS) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                playQueue.cancel();
            }
        } else {
            deferredQueue.cancel();
        }
    }

    @Override
    public void onSearch(String query, Bundle extras, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Detaching lets the search finish asynchronously; sendMediaItems sends the result later.
        result.detach();

        if (searchLoader == null) {
            searchLoader = new SearchRepository(getApplicationContext(), 3);
        }

        searchLoader.search(query, true, (list, key) -> sendMediaItems(result, list, key), "reload");
    }

    /**
     * Acts only with a player and a stored token, and only when the stream reports a non-empty
     * now-playing string.
     */
    public void addSpotifyTrack() {
        if (player != null && settings.hasSpotifyToken()) {
            String nowPlaying = player.getStreamSource();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                TrackTitle track = new TrackTitle().parse(nowPlaying);
                Context context = getApplicationContext();

                SpotifyHelper.addTrack(context, nowPlaying, new SpotifyHelper.SpotifySearchCallback() {
                    // On an error or no results, a track with artist and title is added to the
                    // favourite songs if it is not there yet, and a toast confirms when the add
                    // succeeds.
                    private void onFavAddedAfterError(boolean added) {
                        if (added) {
                            ToastUtils.showToast(getApplicationContext(), R.string.player_toast_added_to_favorites, true);
                        }
                    }

                    private void checkFavAfterError(TrackTitle info, boolean present) {
                        if (!present) {
                            favSongsTable.updateFavStatus(info.getArtist(), info.getTitle(), this::onFavAddedAfterError);
                        }
                    }

                    private void onFavAddedAfterNoResults(boolean added) {
                        if (added) {
                            ToastUtils.showToast(getApplicationContext(), R.string.player_toast_added_to_favorites, true);
                        }
                    }

                    private void checkFavAfterNoResults(TrackTitle info, boolean present) {
                        if (!present) {
                            favSongsTable.updateFavStatus(info.getArtist(), info.getTitle(), this::onFavAddedAfterNoResults);
                        }
                    }

                    @Override
                    public void onLoginRequired() {
                        String message = getResources().getString(R.string.player_toast_spotify_not_connected);
                        ToastUtils.showShortToast(context, message);
                        SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_SPOTIFY_ADD_STATUS, message));
                    }

                    @Override
                    public void onError() {
                        String message = getResources().getString(R.string.player_toast_spotify_add_error);
                        ToastUtils.showShortToast(context, message);
                        SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_SPOTIFY_ADD_STATUS, message));

                        if (!track.isBlank() && track.getArtist() != null && track.getTitle() != null) {
                            favSongsTable.isPresentInFav(track.getArtist(), track.getTitle(),
                                    present -> checkFavAfterError(track, present));
                        }
                    }

                    @Override
                    public void onNoResults() {
                        String message = getResources().getString(R.string.player_toast_spotify_no_results);
                        ToastUtils.showShortToast(context, message);
                        SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_SPOTIFY_ADD_STATUS, message));

                        if (!track.isBlank() && track.getArtist() != null && track.getTitle() != null) {
                            favSongsTable.isPresentInFav(track.getArtist(), track.getTitle(),
                                    present -> checkFavAfterNoResults(track, present));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        String message = getResources().getString(R.string.player_toast_spotify_added);
                        ToastUtils.showShortToast(context, message);
                        SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_SPOTIFY_ADD_STATUS, message));
                    }
                });
            }
        }
    }

    /**
     * Removes the notification only when no player exists or the player is stopping, so a player
     * started during the delay keeps it.
     */
    public synchronized void stopIfNotPlaying() {
        GalsarelPlayer player = this.player;
        if (player == null || player.isPlayerStopping()) {
            stopForegroundService(true);
            notification.setForegroundFlag(false);
            notification.cancel();

            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK, null).setExtra("notification"));
        }
    }

    /**
     * Returns null when the session has not been created yet.
     */
    public String getMediaSessionId() {
        AppMediaSession session = mediaSession;
        return session != null ? session.getSessionToken().toString() : null;
    }

    /**
     * The local binder is returned only for the PLAYER_BIND action; every other bind goes to
     * MediaBrowserServiceCompat for browse clients.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && "com.hv.galsarel.PLAYER_BIND".equals(intent.getAction())) {
            return binder;
        }

        return super.onBind(intent);
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void onCreate() {
        SystemClock.elapsedRealtime();

        super.onCreate();
        Logger.logMessage("PlayerService.onCreate");

        // The instance is published before setup, so static helpers called during the rest of
        // onCreate already reach this service.
        instance = this;
        running = true;

        getApp().getPlayer().setPlayerService(this);

        taskRemoved = false;
        settings = Prefs.get(getApplicationContext());

        getApp().getStartupTasks().run();
        getApp().getAudioFocus().setFocusListener(this::handleAudioFocusChange, this);

        (engine = getApp().getQueueManager()).setListener(new com.hv.galsarel.managers.queue.PlayerCallback() {
            private void onStationIgnored(Station station) {
            }

            @Override
            public void onQueueChanged() {
                AppMediaSession session = mediaSession;
                if (session != null) {
                    session.updateQueue(engine.getQueue(), browseTree != null ? browseTree.getStationLogo() : null);
                }
            }

            @Override
            public void onStationChanged(Station station) {
                onStationIgnored(station);
            }
        });

        // The session token is set before the notification attaches, because the notification is
        // built from that token.
        setSessionToken((mediaSession = new AppMediaSession(getApplicationContext()).attach(this, engine)).getSessionToken());

        AppMediaNotify controller = notification = new AppMediaNotify(getApplicationContext())
                .attachService(this, mediaSession.getSessionToken());
        mediaSession.setListener(controller);

        browseTree = new AutoDataRepository(getApplicationContext(), engine, mediaSession);

        getPlayerManager().setStationListener(station -> updatePlayInfo());

        (historyTable = new HistoryTable()).setContext(getApplicationContext());
        (favSongsTable = new FavSongsTable()).setContext(getApplicationContext());

        // onCreate runs on the main thread, so this handler posts callbacks to it; onPlaybackEnded
        // uses it to stop playback there.
        final Handler handler = new Handler();

        playerListener = new PlayerCallbacks() {
            private void onPlayFinished(boolean hasFinished) {
                if (hasFinished) {
                    SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_MAX_DOWNLOAD_TIME_REACHED));
                }
                stopPlayback("play_finish");
            }

            @Override
            public void onPlaybackEnded(boolean hasFinished) {
                handler.post(() -> onPlayFinished(hasFinished));
            }

            @Override
            public void onBufferReady(int percent) {
                SyncEventBus.getBus().post(new PlayerEvent(2, Integer.valueOf(percent)));
            }

            @Override
            @SuppressLint("SwitchIntDef")
            public void onError(int code, String message) {
                // Code 10 posts error 19 and leaves playback and state untouched. Other codes drop
                // the player and map to the error shown: listed codes pass through and any other
                // becomes 14. Example: code 3 stays 3, code 9 becomes 14.
                if (code == 10) {
                    SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ERROR, Integer.valueOf(19)));
                } else {
                    getPlayerManager().setCurrentStation(null, "onError");
                    player = null;

                    int errorCode = 14;
                    switch (code) {
                        case -8:
                        case -7:
                        case -6:
                        case -5:
                        case -4:
                        case -3:
                        case -2:
                        case -1:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 11:
                        case 12:
                        case 13:
                            errorCode = code;
                            break;
                        default:
                            break;
                    }

                    getPlayerManager().setNotificationArtwork(null, null, null);
                    getPlayerManager().setArtwork(null);
                    getPlayerManager().notifyMetadataListener();

                    // The error path gives up focus, sets the session to state 5, and leaves the
                    // foreground state unless the code is -6.
                    abandonAudioFocus("onError");
                    getPlayerManager().setError(errorCode, message);
                    mediaSession.setState(5).updateSessionNow("onError", 3, true);

                    SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ERROR, Integer.valueOf(errorCode)).setExtra(getPlayerManager().getErrorMessage()));

                    if (code != -6) {
                        stopForegroundService(false);
                    }
                }
            }

            @Override
            public void onBeforeChannelPlay() {
                mediaSession.setState(4).updateSession("onBeforeChannelPlay", 2, 0, false);
            }

            // The session passes through state 4 and then reaches state 2 with a notification
            // update.
            @Override
            public void onAudioStarted() {
                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ON_AUDIO_START));
                mediaSession.setState(4).updateSession("onAudioStart", 2, 0, false);
                mediaSession.setState(2).updateSessionWithNotify("onAudioStart", true);
            }

            // Position updates mark the player as no longer reconnecting; the analytics event is
            // sent only for stations with a name.
            @Override
            public void onPositionChanged(long position) {
                if (player != null) {
                    player.setReconnecting(false);
                }
                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_PLAYBACK_START, Integer.valueOf((int) position)));

                Station item = getPlayerManager().getCurrentStation();
                if (item != null && item.name != null) {
                    Logger.dispatchMessage(
                            new AnalyticsEvent("Playback Start")
                                    .putProperty("Station", item.uri)
                                    .putProperty("Source", "Player")
                                    .putProperty("Position", position)
                    );
                }
            }

            @Override
            public void onWaitingForStream() {
                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_BUFF_START, null));
                mediaSession.setState(6).updateSession("onStartWaitingForStream", 2, 0, true);
            }

            // Track changes are ignored while the player is missing or stopping. The
            // notification's favourite state starts at 0 and becomes 1 or 2 once the lookup
            // reports whether the track is a favourite.
            @Override
            public void onTrackChanged(String nowPlaying) {
                TrackTitle track = new TrackTitle().parse(nowPlaying);

                if (player != null && !player.isPlayerStopping()) {
                    SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_META_CHANGE, track));
                    notification.setPlaybackState(0, "onTrackChanged");
                    if (track.hasArtistAndTitle()) {
                        favSongsTable.isPresentInFav(track.getArtist(), track.getTitle(), present -> {
                            notification.setPlaybackState(present ? 1 : 2, "onTrackChanged");
                            notification.updateNotification("onTrackChanged");
                        });
                    }
                    getPlayerManager().setNotificationArtwork(null, null, null);
                    getPlayerManager().setArtwork(null);

                    Station item = getPlayerManager().getCurrentStation();

                    String name = item != null ? item.name : null;
                    String uri = item != null ? item.uri : null;

                    // History and scrobbling need a station with name and uri and a non-blank
                    // track; earlier scrobbles are cancelled before the new track is sent.
                    if (name != null && uri != null && !track.isBlank()) {
                        historyTable.updateHistoryEntryAsync(item, track);

                        Scrobbler scrobbler = Scrobbler.get(getApplicationContext());
                        scrobbler.scrobbleCancel();
                        scrobbler.updateNowPlayingAsync(getApplicationContext(), track.getArtist(), track.getTitle());
                        scrobbler.scrobbleAsync(getApplicationContext(), track.getArtist(), track.getTitle());
                    }

                    // A cover search needs covers on both globally and for the station, a network
                    // connection, and a track with artist and title.
                    boolean doCoverSearch = settings.isPlayerShowCovers() && item != null && item.getShowCovers()
                            && VariousHelper.isNetworkConnected(getApplicationContext())
                            && !track.isBlank()
                            && track.hasArtistAndTitle();

                    if (doCoverSearch) {
                        String query = track.getRawTitle();

                        if (getArtworkLoaderIfSet() != null) {
                            getArtworkLoaderIfSet().cancel();
                        }

                        if (query != null) {
                            ITunesApi.get().search(query, new ITunesApi.SearchCallback() {
                                @Override
                                public void onError(Exception e) {
                                    getPlayerManager().setNotificationArtwork(null, null, null);
                                    getPlayerManager().setArtwork(null);
                                    SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK, null, null));
                                    SyncEventBus.getBus().post(new PlayerEvent(17, null));

                                    Logger.dispatchMessage(new AnalyticsEvent("Cover Search").putProperty("Query", query).putProperty("Result", "Error"));
                                }

                                @Override
                                public void onResult(SearchResult result) {
                                    if (result != null && result.getResultCount() > 0) {
                                        // Only the first iTunes result is used; its artwork
                                        // becomes the hint and is downloaded through the lazily
                                        // created loader, whose callback applies it.
                                        ArtworkItem artwork = (ArtworkItem) result.getResults().get(0);

                                        getPlayerManager().setArtworkHint(artwork.getArtwork());
                                        getArtworkLoader().download(artwork.getArtwork());

                                        Logger.dispatchMessage(new AnalyticsEvent("Cover Search").putProperty("Query", query).putProperty("Result", "Found"));
                                    } else {
                                        getPlayerManager().setArtwork(null);
                                        getPlayerManager().setNotificationArtwork(null, null, null);
                                        SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK, null));

                                        Logger.dispatchMessage(new AnalyticsEvent("Cover Search").putProperty("Query", query).putProperty("Result", "Not Found"));
                                    }
                                }
                            });
                        }
                    } else {
                        ITunesApi.get().cancel();
                        if (getArtworkLoaderIfSet() != null) {
                            getArtworkLoaderIfSet().cancel();
                        }
                        SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK, null));
                        SyncEventBus.getBus().post(new PlayerEvent(17, null));
                    }

                    // Listeners are notified, and the session title is set without changing
                    // playback state.
                    getPlayerManager().notifyMetadataListener();
                    mediaSession.setTitle(nowPlaying).playSilently("onMetaChange");
                }
            }

            @Override
            public void onBitrateChanged(int measuredBitrate) {
                SyncEventBus.getBus().post(new PlayerEvent(23, Long.valueOf(measuredBitrate)));
            }

            @Override
            public void onSeekComplete(int position) {
                SyncEventBus.getBus().post(new PlayerEvent(9, Integer.valueOf(position)));
            }

            @Override
            public void onAvailableSecondsChanged(int seconds) {
                SyncEventBus.getBus().post(new PlayerEvent(16, Integer.valueOf(seconds)));
            }

            @Override
            public void onBufferTargetChanged(int seconds) {
                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_PROGRESS_MAX_UPDATE, Integer.valueOf(seconds)));
            }

            @Override
            public void onBufferFillChanged(float fill) {
                // The fill is truncated to a percent, for example 0.755 becomes 75.
                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_BUFFERING_PROGRESS, Integer.valueOf((int) (fill * 100.0F))));
            }

            @Override
            public void onPause() {
                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_PAUSE));

                mediaSession.setState(3).updateSessionWithNotify("onPause", true);

                Station st = getPlayerManager().getCurrentStation();
                if (st != null) {
                    Logger.dispatchMessage(new AnalyticsEvent("Paused").putProperty("Station", st.uri));
                }
            }

            @Override
            public void onResume() {
                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_RESUME));

                Station st = getPlayerManager().getCurrentStation();
                if (st != null) {
                    Logger.dispatchMessage(new AnalyticsEvent("Resumed").putProperty("Station", st.uri));
                }

                mediaSession.setState(2).updateSession("onPause", 2, 0, true);
            }
        };

        // Runs on the main thread. Each change re-reads the current station by uri and, when it
        // differs, the selected station; each async callback closes its cursor.
        stationObserver = new ContentObserver(new Handler()) {
            private void applyStationCursor(Cursor cursor) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        Station st = BaseEntry.fromCursor(cursor, Station.class);

                        // The row replaces the current station only when the uri still matches, so
                        // a station that changed in the meantime is not overwritten.
                        if (Station.isEqualsByUri(st, getPlayerManager().getCurrentStation())) {
                            getPlayerManager().setCurrentStation(st, "observer");
                            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_PLAY_DATA, st));

                            mediaSession.setStation(st).play("Observer-1");
                        }
                    }

                    cursor.close();
                }
            }

            private void applyPlayingCursor(Cursor cursor) {
                if (cursor != null) {
                    if (cursor.moveToFirst() && getPlayerManager().getSelectedStation() != null) {
                        Station st = BaseEntry.fromCursor(cursor, Station.class);
                        Station old = getPlayerManager().getSelectedStation();

                        // The selected station is replaced only when the uri matches; the event
                        // carries the station held before the replacement.
                        if (Station.isEqualsByUri(old, st)) {
                            getPlayerManager().setSelectedStation(st);
                            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_CURRENT_STATION_DATA, old));

                            mediaSession.setStation(st).play("Observer-2");
                        }
                    }

                    cursor.close();
                }
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                Station current = getPlayerManager().getCurrentStation();
                String uriOld;
                if (current != null && (uriOld = current.uri) != null) {
                    getStationDb().selectAsyncThread("uri=?", new String[]{current.uri}, null, this::applyStationCursor);
                } else {
                    uriOld = null;
                }

                // The second query runs only when the selected uri differs from the current one,
                // because a shared uri was already queried above.
                if (getPlayerManager().getSelectedStation() != null && getPlayerManager().getSelectedStation().uri != null
                        && !StringUtils.equalsNullSafe(uriOld, getPlayerManager().getSelectedStation().uri)) {
                    getStationDb().selectAsyncThread("uri=?", new String[]{getPlayerManager().getSelectedStation().uri},
                            null, this::applyPlayingCursor);
                }

                // A browse client that has the favourites node open is told to reload it.
                if ("favourites".equals(browseTree.getParentMediaId())) {
                    notifyChildrenChanged("favourites");
                }
            }
        };
        getContentResolver().registerContentObserver(getStationDb().getProviderUri(), true, stationObserver);

        // Reloads the recent node only while a browse client has it open.
        recentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                if ("recent".equals(browseTree.getParentMediaId())) {
                    notifyChildrenChanged("recent");
                }
            }
        };
        getContentResolver().registerContentObserver(getRecentDb().getProviderUri(), true, recentObserver);

        // Unplugging headphones stops playback and gives up focus, unless the preference ignores
        // it, an ad plays or a cast session is active.
        becomingNoisyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean enableIgnoreBecomingNoisy = Prefs.get(getApplicationContext()).isPlayerIgnoreBecomingNoisy();
                Logger.logMessage("ACTION_AUDIO_BECOMING_NOISY: isIgnoreBecomingNoisy=" + enableIgnoreBecomingNoisy);

                if (!enableIgnoreBecomingNoisy && !getPlayerManager().isAdPlaying() && !isCastConnected()) {
                    stopPlaying(true, "becoming_noisy");
                }
            }
        };
        registerReceiver(becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        logStartCommand();

        // With always-foreground on, the notification starts during creation, before any playback.
        if (settings.isPlayerServiceAlwaysFg()) {
            updateForegroundNotification(true);
        }

        setShutdownReceiver(true);
    }

    @Override
    public void onDestroy() {
        // destroyAction runs before the instance is cleared, so stopInstance and the other static
        // helpers still reach this service during teardown.
        super.onDestroy();
        Logger.logMessage("PlayerService.onDestroy: isTaskRemoved=" + taskRemoved);
        destroyAction();
        getPlayerManager().setPlayerService(null);
        instance = null;
        running = false;
        stopSelf();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context applicationContext = getApplicationContext();
        ServiceUtil.runWithService(applicationContext, null);
        // Media button intents are routed to the session before the action switch.
        MediaButtonReceiver.handleIntent(mediaSession.getMediaSession(), intent);

        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        // A null action becomes the string "null", because switching on a null String would throw
        // NullPointerException.
        if (action == null) {
            action = "null";
        }

        Logger.logMessage("PlayerService.onStartCommand: action=" + action);

        switch (action) {
            case "com.hv.galsarel.action.PLAY_NEXT_WIDGET":
                handleStartIntent(new StationStartParams.Builder().setSource("widget_next").setAction(3).build());
                break;
            case "com.hv.galsarel.action.STOP_AND_CLOSE": {
                Intent stopIntent = new Intent();
                stopIntent.putExtra(EXTRA_CLOSE_NOTIFICATION, true);
                handleStopIntent(stopIntent, "notification");
                break;
            }
            case "show_notification_now":
                showNotificationNow(false);
                break;
            case "com.hv.galsarel.action.PLAY_PAUSE_TOGGLE":
                togglePlayPause("notification");
                break;
            case "com.hv.galsarel.action.GRADUAL_MUTE": {
                cancelFadeTimer();

                // Example: a time of 300 gives a period of 3000 ms, so 100 ticks take the volume
                // to zero after about 300 s, and the first tick runs at once. Any positive time
                // gives a period of at least 10 ms.
                long seconds = intent.getLongExtra("time", 0L);
                if (seconds > 0L) {
                    fadeVolume = 100;
                    // Lower the volume by one percent per step over the given time
                    long period = seconds * 1000L / 100L;
                    Timer fadeTimer = new Timer();
                    this.timer = fadeTimer;
                    fadeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            fadeVolume--;
                            if (player != null) {
                                player.setVolume(LogVolumeCurve.toLogVolume(fadeVolume));
                            }
                            // At zero the timer cancels itself and fadeVolume returns to 100 for
                            // the next fade.
                            if (fadeVolume <= 0) {
                                fadeTimer.cancel();
                                fadeVolume = 100;
                            }
                        }
                    }, 0L, period);
                }
                break;
            }
            case "com.hv.galsarel.action.PLAY_STOP_TOGGLE":
                handleStartIntent(new StationStartParams.Builder().setSource("notification").setAction(7).build());
                break;
            case "com.hv.galsarel.action.PLAY_PREV_WIDGET":
                handleStartIntent(new StationStartParams.Builder().setSource("widget_prev").setAction(2).build());
                break;
            case "com.hv.galsarel.action.PLAY_STOP_TOGGLE_WIDGET":
                handleStartIntent(new StationStartParams.Builder().setSource("widget").setAction(7).build());
                break;
            // Becomes action 0, with the source, station uri and duration taken from the extras; a
            // missing duration is 0.
            case "com.hv.galsarel.action.PLAY": {
                String source = intent.getStringExtra(EXTRA_SOURCE);
                String id = intent.getStringExtra(EXTRA_STATION_URI);
                long duration = intent.getLongExtra(EXTRA_DURATION, 0L);
                handleStartIntent(new StationStartParams.Builder().setSource(source).setAction(0).setStationId(id).setDuration(duration).build());
                break;
            }
            case "com.hv.galsarel.action.STOP":
                stopPlaying(true, "notification");
                break;
            case "com.hv.galsarel.action.PLAY_RANDOM": {
                String source = intent.getStringExtra(EXTRA_SOURCE);
                handleStartIntent(new StationStartParams.Builder().setSource(source == null ? "widget_random" : source).setAction(4).build());
                break;
            }
            case "com.hv.galsarel.action.SPOTIFY_ADD":
                addSpotifyTrack();
                break;
            case "com.hv.galsarel.action.FAV_SONG_TOGGLE":
                mediaSession.sendCustomAction("com.hv.galsarel.auto.action.FAV_SONG");
                break;
            case "com.hv.galsarel.action.PLAY_BT":
                handleStartIntent(new StationStartParams.Builder().setSource("bt").setAction(1).build());
                break;
            case "com.hv.galsarel.action.PLAY_LAST": {
                String source = intent.getStringExtra(EXTRA_SOURCE);
                handleStartIntent(new StationStartParams.Builder().setSource(source != null ? source : "notification").setAction(1).build());
                break;
            }
            case "com.hv.galsarel.action.PLAY_NEXT": {
                String source = intent.getStringExtra(EXTRA_SOURCE);
                handleStartIntent(new StationStartParams.Builder().setSource(source == null ? "notification_next" : source).setAction(3).build());
                break;
            }
            case "com.hv.galsarel.action.PLAY_PREV": {
                String source = intent.getStringExtra(EXTRA_SOURCE);
                handleStartIntent(new StationStartParams.Builder().setSource(source == null ? "notification_prev" : source).setAction(2).build());
                break;
            }
            default:
                break;
        }

        logStartCommand();
        registerLocaleReceiver();

        // 2 is START_NOT_STICKY, so the system does not recreate the service after killing it.
        return 2;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        Logger.logMessage("PlayerService.onTaskRemoved");

        // With always-foreground on, the binding is kept.
        if (!settings.isPlayerServiceAlwaysFg()) {
            ServiceUtil.unbind(getApplicationContext(), "onTaskRemoved");
        }

        notifyServiceStop("onTaskRemoved");

        mediaSession.setState(1).updateSessionWithNotify("onTaskRemoved", true);
        notification.setState(1).updateNotification("onTaskRemoved");

        // Set before stopSelf, so the destroyAction that follows removes the notification through
        // stopIfNotPlaying.
        taskRemoved = true;

        stopForegroundService(true);
        notification.setForegroundFlag(false);

        Logger.dispatchMessage(new AnalyticsEvent("Task Removed"));

        stopSelf();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * The system service is fetched once and cached.
     */
    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    public GalsarelPlayer getCurrentPlayer() {
        return player;
    }

    public PlayerManager getPlayerManager() {
        return getApp().getPlayer();
    }

    /**
     * Created on first use; onCreate needs it to register the recent observer.
     */
    public RecentTable getRecentDb() {
        if (recentDb == null) {
            (recentDb = new RecentTable()).setContext(getApplicationContext());
        }
        return recentDb;
    }

    /**
     * While casting, the cast player is paused or resumed. Otherwise the local player toggles, or
     * with no player playback starts through PlayerManager; nothing happens while
     * isSpotifyAvailable is true.
     */
    public void togglePlayPause(String source) {
        if (isCastConnected()) {
            if (getPlayerManager().getCastPlayer().isPaused()) {
                getPlayerManager().getCastPlayer().play();
            } else {
                getPlayerManager().getCastPlayer().pause();
            }
        } else if (!isSpotifyAvailable()) {
            GalsarelPlayer player = this.player;
            if (player != null) {
                player.togglePauseResume();
            } else {
                getPlayerManager().playWithSource(source);
            }
        }
    }

    @Override
    public String toString() {
        return "PlayerService@" + Integer.toHexString(hashCode());
    }

    /**
     * Created on first use and shared by every station lookup in this service.
     */
    public StationRepository getStationDb() {
        if (stationDb == null) {
            (stationDb = new StationRepository()).setContext(getApplicationContext());
        }
        return stationDb;
    }

    /**
     * Both queued actions are cancelled before focus is released, so no delayed stop or resume
     * runs after focus is gone.
     */
    public void abandonAudioFocus(String source) {
        playQueue.cancel();
        deferredQueue.cancel();
        getApp().getAudioFocus().releaseFocus(source, false);
    }

    /**
     * Looks up the last station by uri in the background and hands the row to
     * refreshCurrentStation.
     */
    public void refreshStation() {
        Station item = getPlayerManager().getLastStation();
        if (item != null && item.uri != null) {
            getStationDb().selectStationAsync(item.uri, this::refreshCurrentStation);
        }
    }

    /**
     * Returned from onBind for PLAYER_BIND, so a bound client calls the service directly.
     */
    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * Fallback for runOnServiceOr when no instance exists.
     */
    public interface UnavailableCallback {
        void onUnavailable();
    }

    /**
     * Receives the running instance from runOnService and runOnServiceOr.
     */
    public interface InstanceCallback {
        void onInstance(PlayerService service);
    }

    /**
     * Runs the action on the running player service; does nothing when none runs.
     */
    public static void executeOnService(androidx.core.util.Consumer<PlayerService> action) {
        PlayerService service = getInstance();
        if (service != null) {
            action.accept(service);
        }
    }

    /**
     * The favourites' order changed: a browsing client that shows them reloads them.
     */
    public void refreshFavorites() {
        if (browseTree != null && "favourites".equals(browseTree.getParentMediaId())) {
            notifyChildrenChanged("favourites");
        }
    }
}
