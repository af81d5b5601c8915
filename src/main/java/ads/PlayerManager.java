/*
 * Keeps one process-wide record of what the player is doing: the current, last and selected
 * station, the error state, and the artwork and logo bitmaps. State queries go to the bound
 * service's current local player or, while a cast session is connected, to the cast player.
 * Playback commands are sent to one of those players, or become start and stop requests through
 * ServiceUtil and PlayerService. Changes are posted on the SyncEventBus as PlayerEvent objects,
 * and station and metadata changes also go to one registered listener each. The last played
 * station is saved in Prefs and reloaded asynchronously at construction, and the newest recent
 * stations become launcher shortcuts on a background executor.
 */
package ads;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;
import com.hv.galsarel.proto.PendingIntents;
import com.hv.galsarel.proto.PlayerConfig;
import com.hv.galsarel.proto.PlayerEvent;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.services.PlayerService;
import com.hv.galsarel.translations.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;



import com.hv.galsarel.proto.sync.SyncEventBus;
import app.cover.StringUtils;
import app.cover.ThreadUtils;
import app.cover.VariousHelper;
import app.image.ImageLoader;
import app.link.ShortcutUris;
import app.player.GalsarelPlayer;
import app.player3.AudioPlayerError;
import app.player3.ServiceUtil;
import app.player3.StationStartParams;
import app.player3.TrackTitle;
import app.router.CastPlayer;
import app.router.CastSessionListener;
import app.player3.PlayerListener;
import com.hv.galsarel.data.RecentItem;
import com.hv.galsarel.data.RecentTable;
import app.storage.Station;
import app.storage.StationRepository;

import analytics.AnalyticsEvent;

import util.log.LogHelper;

import logging2.Logger;

import widget.WidgetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayerManager {

    private final LogHelper.TagBuilder log = LogHelper.create("PlayerManager");

    /**
     * Written once under the class lock in getInstance and read without it by peekInstance and the
     * fast path, so volatile keeps the published reference visible across threads.
     */
    private static volatile PlayerManager instance;

    @Nullable
    private PlayerConfig session;

    /**
     * Station now playing or loading. setCurrentStation stores a clone, while updateCurrentStation
     * may store the caller's own object. The cast error and stop callbacks set it to null.
     */
    private Station currentStation = null;
    /**
     * Survives a stop: each non-null station given to setCurrentStation is copied here, and
     * setCurrentStation(null) leaves it untouched, so getStationOrLast can still fall back to it.
     */
    private Station lastStation = null;

    /**
     * Read by getErrorMessage to pick a localized message, with null meaning no error. The cast
     * callbacks set 15 on error and clear it on load, start, stop and pause.
     */
    private Integer errorCode = null;
    private String errorMessage = null;

    @NonNull
    private final Context appContext;
    /**
     * Cached images for the UI and notification: stationBanner comes from loadStationBanner,
     * logoSmall and logoLarge from the two logo targets, lastArtwork from setLastArtwork, and
     * artworkLarge and artworkSmall from setArtworkPair.
     */
    @Nullable
    private Bitmap stationBanner, lastArtwork, logoLarge, logoSmall, artworkLarge, artworkSmall;
    /**
     * Kept in a field so loadStationBanner can cancel the previous banner request before starting
     * another. Picasso holds a Target only weakly, so this field is also what keeps the callback
     * reachable until it fires.
     */
    @Nullable
    private Target bannerTarget = null;
    /**
     * Only lastLogoKey gets the empty-string initializer; lastLogoUrl starts null. loadStationLogo
     * compares lastLogoKey with the next medium-logo URL to decide whether to reload.
     */
    @Nullable
    private String lastLogoUrl, lastLogoKey = "";
    /**
     * logoLargeUrl records which URL the large logo was requested for, so getLogoLargeFor can
     * compare a caller's URL against it.
     */
    @Nullable
    private String artworkSource, logoLargeUrl;
    @Nullable
    private String artworkHint = "";
    @Nullable
    private StationStartParams lastRequest;
    @Nullable
    private Station selectedStation;

    /**
     * Set and cleared through setPlayerService. getPlayer reads the current player from it, so
     * while it is null every local-state query returns its idle default.
     */
    @Nullable
    private PlayerService playerService;
    @Nullable
    private MetadataListener metadataListener;
    @Nullable
    private StationChangeListener stationListener;
    /**
     * Created on first use in loadLastPlay and then reused for later lookups.
     */
    @Nullable
    private StationRepository stationSelector;
    @Nullable
    private Runnable pendingAction = null;
    /**
     * Created lazily by getCastPlayer and dropped when the cast session closes or
     * releaseCastPlayer runs. isCasting reads it without creating one.
     */
    @Nullable
    private CastPlayer castPlayer;

    /**
     * A cached pool reuses an idle thread or starts a new one, so two updateShortcuts calls can
     * run at once. Because each run clears and then replaces the whole set, the last run to call
     * setDynamicShortcuts decides what is shown.
     */
    private final ExecutorService shortcutExecutor = Executors.newCachedThreadPool(ThreadUtils.createPriorityThreadFactory("Shortcuts Task"));

    private Runnable pendingRunnable = null;

    /**
     * The last answers read from a live player by isDirectStream and isDirectStreamCached, kept
     * after the player goes away so those methods return the same value until a player exists
     * again.
     */
    private Boolean cachedRadioFlag, cachedAudioFlag;

    @NonNull
    private final RecentTable recentStore;
    /**
     * Filled on first use by getPrefs.
     */
    @Nullable
    private Prefs prefs;

    // ---------------------------------------------------------------------------------------------
    // Initialization
    // ---------------------------------------------------------------------------------------------

    private PlayerManager(@NonNull Context context) {
        // Only the application context is kept, so the process-wide singleton does not hold on to
        // the Activity or Service that first asked for it.
        appContext = context.getApplicationContext();
        recentStore = new RecentTable();
        // The recent table needs a context before updateShortcuts queries it.
        recentStore.setContext(appContext);

        // Starts an asynchronous lookup of the stored last station, so lastStation can still be
        // null right after construction and is filled in when the lookup calls back.
        restoreLastPlay();
    }

    /**
     * The Context argument is used only on the first call; later calls return the existing
     * instance and ignore it.
     */
    @NonNull
    public static PlayerManager getInstance(@NonNull Context context) {
        // The instance is built inside the lock, so only one is ever constructed. The field
        // is volatile so the published reference is seen by other threads.
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Rebuilds the dynamic launcher shortcuts from the most recent stations. The shortcut API
     * exists from API 25 (N_MR1); below that, or while the system is rate-limiting shortcut
     * updates, nothing happens. The query, the icon loading and the update run on
     * shortcutExecutor, off the caller's thread.
     */
    public void updateShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                ShortcutManager shortcutManager = (ShortcutManager) appContext.getSystemService(Context.SHORTCUT_SERVICE);
                recentStore.setContext(appContext);
                if (shortcutManager != null && !shortcutManager.isRateLimitingActive()) {
                    shortcutExecutor.execute(() -> {
                        try {
                            final List<ShortcutInfo> shortCuts = new ArrayList<>();
                            // The sort argument also carries the limit: newest play_date first and
                            // at most three rows, so the shortcuts follow play recency.
                            Cursor cursor = recentStore.select(null, null, null, "play_date DESC LIMIT 3");
                            if (cursor != null) {
                                try {
                                if (cursor.moveToFirst()) {
                                    do {
                                        RecentItem recentEntry = BaseEntry.fromCursor(cursor, RecentItem.class);
                                        if (recentEntry != null) {
                                            Station station = Station.fromRecentItem(recentEntry);
                                            // Rows without a name or URI are skipped, so fewer
                                            // than three shortcuts can result. These IDs are "s-"
                                            // plus the URI, which keeps them apart from the
                                            // pinned-shortcut IDs built from the bare URI in
                                            // createPinnedShortcut.
                                            if (!TextUtils.isEmpty(station.name) && !TextUtils.isEmpty(station.uri)) {
                                                Bitmap icon = ImageLoader.get(appContext).loadStationShortcutBitmap(station.logo_small);
                                                // Falls back to the rounded no-logo bitmap; if that
                                                // is null too, the shortcut is built with a null
                                                // icon.
                                                if (icon == null) {
                                                    icon = ImageLoader.get(appContext).getDefaultNoLogoBitmapRounded(appContext);
                                                }
                                                DeepLinkInit.warmUp();
                                                shortCuts.add(ShortcutBuilders.newShortcutBuilder(appContext, "s-" + station.uri)
                                                        .setShortLabel(station.name)
                                                        .setLongLabel(station.name)
                                                        .setIcon(icon != null ? Icon.createWithBitmap(icon) : null)
                                                        .setIntent(createPlayIntent(appContext, station.uri))
                                                        .build());
                                            }
                                        }
                                    } while (cursor.moveToNext());
                                }
                                } finally {
                                    // Closed in finally so the cursor is released even when
                                    // building a shortcut throws. That exception then reaches the
                                    // outer catch, and the existing dynamic shortcuts are left as
                                    // they were.
                                    cursor.close();
                                }
                            }

                            // Clears and then replaces the whole dynamic set. An empty list, from
                            // a null cursor or no usable rows, leaves no dynamic shortcuts at all.
                            shortcutManager.removeAllDynamicShortcuts();
                            shortcutManager.setDynamicShortcuts(shortCuts);
                        } catch (Exception e) {
                            // Logged at warning level and swallowed, since this runs on a pool
                            // thread with no caller to receive the exception.
                            Logger.logError(e, Severity.WARNING);
                        }
                    });
                }
            } catch (Exception e) {
                Logger.logError(e, Severity.WARNING);
            }
        }
    }

    @NonNull
    private Prefs getPrefs() {
        if (prefs == null) {
            prefs = Prefs.getInstance(appContext);
        }
        return prefs;
    }

    @NonNull
    private static Intent createPlayIntent(@NonNull Context context, String uri) {
        return new Intent(Intent.ACTION_VIEW, ShortcutUris.shortcutUri(uri))
                .setPackage(context.getPackageName())
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    }

    /**
     * Asks the launcher to pin a shortcut for one station, on a new single-thread executor so icon
     * loading stays off the caller's thread. The pinned ID is the bare station URI. When pinning
     * succeeds, the launcher sends the broadcast built from createShortcutResultIntent. Launchers
     * that cannot pin are skipped, and any exception is dropped.
     */
    public static void createPinnedShortcut(@NonNull Context context, @NonNull Station station) {
        ThreadUtils.createSingleExecutor("Shortcut Task").execute(() -> {
            try {
                ImageLoader imageLoader = ImageLoader.get(context);
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    Bitmap icon = imageLoader.loadStationShortcutBitmap(station.logo_small);
                    if (icon == null) {
                        icon = imageLoader.getDefaultNoLogoBitmapRounded(context);
                    }
                    Icon nativeIcon = icon != null ? Icon.createWithBitmap(icon) : null;

                    DeepLinkInit.warmUp();
                    ShortcutInfo pinned = ShortcutBuilders.newShortcutBuilder(context, station.uri)
                            .setIntent(createPlayIntent(context, station.uri))
                            .setIcon(nativeIcon)
                            .setShortLabel(station.name)
                            .setLongLabel(station.name)
                            .build();

                    Intent shortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinned);
                    PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, shortcutCallbackIntent, PendingIntents.Companion.getPendingFlags());
                    shortcutManager.requestPinShortcut(pinned, successCallback.getIntentSender());
                }
            } catch (Exception e) {
                // Ignore
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Player state queries
    // ---------------------------------------------------------------------------------------------

    public Context getContext() {
        return appContext;
    }

    /**
     * Synchronized with getCastPlayer so a release cannot interleave with lazy creation. The next
     * getCastPlayer call builds a fresh player with new listeners.
     */
    public synchronized void releaseCastPlayer() {
        if (castPlayer != null) {
            castPlayer.release();
            castPlayer = null;
        }
    }

    @Nullable
    public PlayerConfig getSession() {
        return session;
    }

    public void setSession(PlayerConfig session) {
        this.session = session;
    }

    /**
     * A bound local player takes precedence: it gets resume(), and the cast player is told to play
     * only when no local player exists and a cast session is connected.
     */
    public void togglePlayPause() {

        GalsarelPlayer player = getPlayer();
        if (player != null) {
            player.resume();
        } else if (isCasting()) {
            getCastPlayer().play();
        }
    }

    public Bitmap getStationBanner() {
        return stationBanner;
    }

    /**
     * The local resume is gated by the service's entitlement check, labelled "resume at pos". On
     * the cast path the position is not used: the cast player is only told to play, and only while
     * it reports loading.
     */
    public void resumeAtPosition(int position) {

        GalsarelPlayer player = getPlayer();
        if (player != null) {
            if (this.playerService.checkEntitlement("resume at pos")) {
                player.resumeAt(position);
            }
        } else if (isCasting() && getCastPlayer().isLoading()) {
            getCastPlayer().play();
        }
    }

    /**
     * The buffer fill is multiplied by 100 and truncated, so a fill of 0.457 gives 45. While
     * casting the answer is 0, because only the local player has a buffer here.
     */
    public int getProgressPercent() {

        if (isCasting()) {
            return 0;
        }

        GalsarelPlayer player = getPlayer();
        if (player != null) {
            return (int) (player.getBufferFill() * 100);
        }

        return 0;
    }

    /**
     * Steps back 10 position units, clamped at 0, so a position of 4 seeks to 0. Nothing happens
     * without a local player.
     */
    public void rewind() {
        GalsarelPlayer player = getPlayer();
        if (player != null) {
            player.seekTo(Math.max(player.getCurrentPosition() - 10, 0));
        }
    }

    /**
     * Builds the cast player on first call and wires its volume, playback and session callbacks;
     * synchronized so concurrent callers share one instance. Within this class every call follows
     * a true isCasting check, so the player already exists on those paths.
     */
    @NonNull
    public synchronized CastPlayer getCastPlayer() {
        if (castPlayer == null) {
            castPlayer = new CastPlayer(appContext)
                    .setVolumeListener(d -> SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_CAST_VOLUME, d)))
                    .setPlaybackListener(new PlayerListener() {
                        @Override
                        public void onError(AudioPlayerError type) {
                            // Clears the current station but keeps lastStation, records error 15
                            // (which getErrorMessage turns into the cast error text), broadcasts
                            // EVENT_ERROR, then pushes media session state 5.
                            setCurrentStation(null, "CastPlayer.onError");
                            setError(15, null);
                            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ERROR, 15));

                            if (playerService != null) {
                                playerService.mediaSession.setState(5).updateSessionWithNotify("Cast.onError", true);
                            }
                        }

                        @Override
                        public void onLoading() {
                            // Clears any earlier error and makes the cast player's station
                            // current, or the current or last station when the cast player reports
                            // none. The castPlayer null check covers a callback that arrives after
                            // onSessionClosed or releaseCastPlayer has cleared the field.
                            setError(null, null);
                            if (castPlayer != null) {
                                setCurrentStation(castPlayer.getStation() == null ? getStationOrLast() :
                                        castPlayer.getStation(), "CastPlayer.onPlaybackStart");
                            }

                            if (playerService != null) {
                                playerService.notification.updateNotification("Cast.onPlaybackStart");
                                playerService.notification.setState(2).updateNotification("Cast.onPlaybackStart");
                                playerService.mediaSession.setState(2).updateSessionWithNotify("Cast.onPlaybackStart", true);
                            }
                            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_PLAYBACK_START, 0));
                        }

                        @Override
                        public void onStart() {
                            setError(null, null);

                            if (playerService != null) {
                                playerService.notification.updateNotification("Cast.onStart");
                            }
                        }

                        @Override
                        public void onStop() {
                            // Clears the error and the current station, posts EVENT_STOP, then
                            // takes the service out of the foreground before setting session state
                            // 1.
                            setError(null, null);
                            setCurrentStation(null, "CastPlayer.onStop");
                            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_STOP));

                            if (playerService != null) {
                                playerService.stopForegroundService(false);
                                playerService.mediaSession.setState(1).updateSessionWithNotify("Cast.onStop", true);
                            }
                        }

                        @Override
                        public void onEnded() {
                            // Keeps a station current in the same way as onLoading, but sets
                            // notification and session state 3 and posts EVENT_PAUSE.
                            if (castPlayer != null) {
                                setCurrentStation(castPlayer.getStation() == null ? getStationOrLast() :
                                        castPlayer.getStation(), "CastPlayer.onPlaybackPause");
                            }

                            if (playerService != null) {
                                playerService.notification.updateNotification("Cast.onPlaybackPause");
                                playerService.notification.setState(3).updateNotification("Cast.onPlaybackPause");
                                playerService.mediaSession.setState(3).updateSessionWithNotify("Cast.onPlaybackPause", true);
                            }
                            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_PAUSE));
                        }

                        @Override
                        public void onPlay() {
                            if (playerService != null) {
                                playerService.mediaSession.setState(2).updateSessionWithNotify("Cast.onPlaybackResume", true);
                            }
                        }

                        @Override
                        public void onPause() {
                            // Clears the error, posts EVENT_BUFF_START and sets session state 6.
                            setError(null, null);
                            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_BUFF_START));

                            if (playerService != null) {
                                playerService.mediaSession.setState(6).updateSessionWithNotify("Cast.onStartBuffering", true);
                            }
                        }

                        @Override
                        public void onPosition(long microseconds) {
                            // The microsecond value is forwarded in EVENT_PAUSE_WAIT_TIME as
                            // received, with no unit conversion.
                            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_PAUSE_WAIT_TIME, microseconds));
                        }
                    })
                    .setSessionListener(new CastSessionListener() {
                        @Override
                        public void onSessionOpened() {
                            // When a local player exists, its station (current or last) is
                            // captured first, then the service is asked to stop. Playback is then
                            // started again through ServiceUtil with that station, source
                            // "cast_connect" and action 6. With a bound service but no player, the
                            // service is only told to stop; station stays null, so nothing
                            // restarts.
                            Station station = null;
                            if (getPlayer() != null) {
                                station = getStationOrLast();
                                stopService(true, "cast_connect", false);
                            } else if (playerService != null) {
                                playerService.stopPlaying(false, "cast_connect");
                            }

                            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_UPDATE_UI));

                            if (station != null) {
                                StationStartParams params = new StationStartParams.Builder()
                                        .setSource("cast_connect")
                                        .setStation(station)
                                        .setAction(6)
                                        .build();
                                ServiceUtil.startPlayerForeground(appContext, params);
                            }
                        }

                        @Override
                        public void onSessionClosed() {
                            // Clearing the field makes isCasting false at once. The service is
                            // then asked to stop only if the local player shows no activity
                            // either.
                            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_CAST_DISCONNECT));

                            if (castPlayer != null) {
                                castPlayer.release();
                                castPlayer = null;
                            }

                            if (!isActive()) {
                                // Stop service
                                stopService(true, "cast_release", false);
                            }
                        }
                    });
        }

        return castPlayer;
    }

    /**
     * Clamps the request to [0, duration] and returns the clamped value, or -1 without a local
     * player. With duration 180000, a request of 200000 becomes 180000 and -5 becomes 0. With
     * duration 0, every request becomes 0. Analytics are sent only when the player reports that
     * the seek happened and a station is current.
     */
    public int seekTo(int positionMs) {

        int duration = getDuration();
        GalsarelPlayer player = getPlayer();
        if (player != null) {

            positionMs = positionMs >= duration ? duration : positionMs;
            positionMs = positionMs < 0 ? 0 : positionMs;

            boolean didSeek = player.seekTo(positionMs);

            Station station = getCurrentStation();
            if (station != null && didSeek) {
                app.log.Logger.dispatchMessage(new AnalyticsEvent("Seek Changed").putProperty("Station", station).putProperty("Source", "Seek Bar"));
            }

            return positionMs;
        } else {
            return -1;
        }
    }

    public int getBufferPosition() {
        GalsarelPlayer player = getPlayer();
        if (player != null) {
            return player.getBufferPosition();
        }

        return 0;
    }

    /**
     * Stores entry.clone() rather than entry itself; a non-null entry also becomes lastStation,
     * and null clears only currentStation. The listener is told in every case, including null, and
     * runs while this object's monitor is held.
     */
    public synchronized void setCurrentStation(@Nullable Station entry, String source) {
        currentStation = null;
        if (entry != null) {
            currentStation = (Station) entry.clone();
            lastStation = currentStation;
        }

        if (stationListener != null) {
            stationListener.onStationChanged(currentStation);
        }
    }

    /**
     * Parses the player's stream source string into a new TrackTitle on each call; null with no
     * local player.
     */
    @Nullable
    public TrackTitle getCurrentMetadata() {

        GalsarelPlayer player = getPlayer();
        if (player != null) {
            String metadata = player.getStreamSource();
            return new TrackTitle().parse(metadata);
        }

        return null;
    }

    /**
     * Widgets are refreshed only when lastStation was null before the call, even if the new value
     * is also null. Replacing an existing last station does not refresh them.
     */
    public synchronized void setLastPlayedStation(@Nullable Station station) {
        boolean isFirstLastPlay = lastStation == null;
        lastStation = station == null ? null : (Station) station.clone();

        if (isFirstLastPlay) {
            WidgetManager.updateAllWidgets(appContext, "PlayerManager.setLastPlay");
        }
    }

    /**
     * The current station wins; otherwise the last one. Null only when neither is known.
     */
    public synchronized Station getStationOrLast() {
        Station station = getCurrentStation();
        if (station == null) {
            station = getLastStation();
        }
        return station;
    }

    public void setLastRequest(@Nullable StationStartParams request) {
        this.lastRequest = request;
    }

    @Nullable
    public StationStartParams getLastRequest() {
        return lastRequest;
    }

    @Nullable
    public synchronized Station getSelectedStation() {
        return selectedStation;
    }

    public synchronized void setSelectedStation(@Nullable Station station) {
        selectedStation = station;
    }

    /**
     * True only with a local player whose pre-roll is active; with only a cast session this is
     * always false.
     */
    public boolean isAdPlaying() {
        GalsarelPlayer player = getPlayer();
        return player != null && player.isPreRollActive();
    }

    @Nullable
    public synchronized Station getCurrentStation() {
        return currentStation;
    }

    /**
     * Passing null unbinds the service. From then on getPlayer returns null, and the local queries
     * return their defaults.
     */
    public synchronized void setPlayerService(@Nullable PlayerService service) {
        playerService = service;
    }

    /**
     * Returns -1 rather than 0 without a local player, unlike getDuration and getBufferPosition,
     * which return 0.
     */
    public int getCurrentPosition() {
        GalsarelPlayer player = getPlayer();
        if (player != null) {
            return player.getCurrentPosition();
        }
        return -1;
    }

    public void setPendingRunnable(@Nullable Runnable runnable) {
        this.pendingRunnable = runnable;
    }

    public void stopPlayback(@NonNull String source) {
        stopPlaybackWithFlag(source, false);
    }

    @Nullable
    public Bitmap getLastArtwork() {
        return lastArtwork;
    }

    /**
     * Same as setLastArtwork with the notification update on and a null source.
     */
    public void setArtwork(@Nullable Bitmap bitmap) {
        setLastArtwork(bitmap, true, null);
    }

    @Nullable
    public synchronized Bitmap getLogoLarge() {
        return logoLarge;
    }

    /**
     * A null url accepts whatever large logo is cached. Otherwise the cached bitmap is returned
     * only when url equals logoLargeUrl: with logoLargeUrl "a", asking for "b" gives null.
     * logoLargeUrl is set when a load starts, so while loading it can already name the new URL.
     */
    @Nullable
    public synchronized Bitmap getLogoLargeFor(@Nullable String url) {
        return url == null || StringUtils.equalsNullSafe(url, logoLargeUrl) ? logoLarge : null;
    }

    @Nullable
    public synchronized String getLogoLargeUrl() {
        return logoLargeUrl;
    }

    @Nullable
    public Bitmap getLogoSmall() {
        return logoSmall;
    }

    @Nullable
    public Bitmap getArtworkLarge() {
        return artworkLarge;
    }

    @Nullable
    public Bitmap getArtworkSmall() {
        return artworkSmall;
    }

    @Nullable
    public String getArtworkSource() {
        return artworkSource;
    }

    @Nullable
    public String getArtworkHint() {
        return artworkHint;
    }

    public void setStationBanner(@Nullable Bitmap bitmap) {
        this.stationBanner = bitmap;
    }


    public void setNotificationArtwork(@Nullable Bitmap artwork, @Nullable Bitmap notifIcon, @Nullable String hint) {
        setArtworkPair(artwork, notifIcon);
        setArtworkHint(hint);
    }

    public void setArtworkPair(@Nullable Bitmap artwork, @Nullable Bitmap notifIcon) {
        this.artworkLarge = artwork;
        this.artworkSmall = notifIcon;
    }

    public void setArtworkHint(@Nullable String artworkHint) {
        this.artworkHint = artworkHint;
    }

    public void setArtworkWithSource(@Nullable Bitmap bitmap, String source) {
        setLastArtwork(bitmap, true, source);
    }

    /**
     * The bitmap and source are stored even with no service bound. The media session gets them
     * only when setNotification is true and a service exists.
     */
    public void setLastArtwork(@Nullable Bitmap bitmap, boolean setNotification, String source) {
        this.lastArtwork = bitmap;
        this.artworkSource = source;
        if (setNotification && playerService != null) {
            playerService.mediaSession.setArtwork(bitmap, source).play("storeLastPlayerArtwork");
        }
    }

    /**
     * Always passes allowDelay as true; userRequested is passed on as given.
     */
    public void stopPlaybackWithFlag(@NonNull String source, boolean userRequested) {
        stopService(true, source, userRequested);
    }

    /**
     * Every local-state query goes through here. Synchronized with setPlayerService so it sees the
     * latest bound service, though callers use the returned player after the lock is released.
     */
    @Nullable
    public synchronized GalsarelPlayer getPlayer() {
        return playerService != null ? playerService.getCurrentPlayer() : null;
    }

    @Nullable
    public String getServiceStreamUrl() {
        if (playerService != null) {
            return getPlayer() != null ? getPlayer().getStreamSource() : null;
        }
        return null;
    }

    @Nullable
    public Runnable getPendingRunnable() {
        return pendingRunnable;
    }

    /**
     * Starts the service in the foreground with action 1, the given source and no station on the
     * params.
     */
    public void playWithSource(@NonNull String source) {
        ServiceUtil.startPlayerForeground(getContext(),
                new StationStartParams.Builder()
                        .setSource(source)
                        .setAction(1)
                        .build());
    }

    /**
     * Both values are replaced together; passing two nulls clears the error so getErrorMessage
     * returns null.
     */
    public void setError(@Nullable Integer errorCode, @Nullable String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * The counter is incremented on every call; the analytics event goes out only when the
     * returned count is positive.
     */
    public void reportPlayCount(Station station) {
        long count = getPrefs().incrementStationsPlayCounter();
        if (count > 0) {
            app.log.Logger.dispatchMessage(new AnalyticsEvent("Play Count").putProperty("Station", station).putProperty("Count", count));
        }
    }

    /**
     * Replaces the current station only when the incoming entry has the same URI, so a different
     * station cannot displace what is current. The entry is saved as last play and shortcuts are
     * rebuilt either way; saveLastPlay ignores a null entry.
     */
    public void updateRecent(Station streamEntry) {

        Station current = getCurrentStation();
        if (current != null
                && streamEntry != null
                && TextUtils.equals(current.uri, streamEntry.uri)
        ) {
            setCurrentStation(streamEntry, "updateRecent");
        }

        saveLastPlay(streamEntry);
        updateShortcuts();
    }

    public void setTagsEnabled(boolean enabled) {
        GalsarelPlayer player = getPlayer();
        if (player != null) {
            player.setTagsEnabled(enabled);
        }
    }

    /**
     * Dispatches a numeric playback action. When given, overrideSource replaces the default source
     * label for the pause and stop paths, and starts use callerSource. An action with no matching
     * case does nothing.
     */
    public void executeMediaActionWithSource(int playbackAction, @NonNull String callerSource, @Nullable String overrideSource) {
        GalsarelPlayer player = getPlayer();
        switch (playbackAction) {

            // Order matters: a connected cast session is handled first, then a local player still
            // preparing is resumed, then playback starts only if nothing is active. An already
            // active player only gets its notification state refreshed.
            case 1:
                if (isCasting()) {
                    if (getCastPlayer().isLoading()) {
                        getCastPlayer().play();
                    } else {
                        playWithSource(callerSource);
                    }
                } else if (player != null && player.isPreparing()) {
                    player.resume();
                } else if (!isActive()) {
                    playWithSource(callerSource);
                } else if (this.playerService != null) {
                    this.playerService.updateNotificationState("ACTION_PLAY");
                }
                break;

            // A player still preparing is resumed rather than paused; otherwise the request goes
            // through pauseService, which issues the same stop request as stopPlayback.
            case 2: {
                if (player != null && player.isPreparing()) {
                    player.resume();
                } else {
                    pauseService(overrideSource != null ? overrideSource : "ms_pause");
                }
            }
            break;

            // With no local player this starts playback, even while casting. A preparing player is
            // resumed, one with an active source goes through pauseService, and one that is
            // buffering or retrying is stopped with "ms_stop". A player in none of these states is
            // left alone.
            case 4: {
                if (player == null) {
                    playWithSource(callerSource);
                } else if (player.isPreparing()) {
                    player.resume();
                } else if (player.hasActiveSource()) {
                    pauseService(overrideSource != null ? overrideSource : "ms_play_pause");
                } else if (player.isBuffering() || player.isRetryActive()) {
                    stopPlayback("ms_stop");
                }
            }
            break;

            // Local playback is stopped first, then the cast player too when a session is
            // connected.
            case 3: {
                if (overrideSource != null) {
                    stopPlayback(overrideSource);
                } else {
                    stopPlayback("ms_stop");
                }
                if (isCasting()) {
                    getCastPlayer().stop("ms_stop", "ACTION_STOP");
                }

                if (this.playerService != null) {
                    // The release check runs 200 ms later on the main thread, after the stop request
                    // above has been issued. The lambda reads the field again because the service
                    // may have been detached by then.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (PlayerManager.this.playerService != null) {
                            PlayerManager.this.playerService.stopIfNotPlaying();
                        }
                    }, 200);
                }
            }
            break;
        }
    }

    /**
     * Uses the same stop request as stopPlayback; only the source label differs.
     */
    private void pauseService(@NonNull String source) {
        stopService(true, source, false);
    }

    /**
     * Clears pendingAction, then issues PlayerService.requestStop with the source label, and only
     * while a service is bound.
     */
    public synchronized void stopService(boolean allowDelay, @NonNull String source, boolean userRequested) {
        pendingAction = null;
        if (playerService != null) {
            PlayerService.requestStop(source);
        }
    }

    /**
     * While casting, the cast player's playing flag decides, with the local player's buffering
     * flag as a fallback when the cast is not playing. Without a cast session, only the local
     * player's isBuffering is consulted.
     */
    public boolean isPlaying() {
        GalsarelPlayer player = getPlayer();
        if (isCasting()) {
            boolean playing = getCastPlayer().isPlaying();
            if (!playing && player != null) {
                return player.isBuffering();
            }
            return playing;
        }
        return player != null && player.isBuffering();
    }

    /**
     * Reads the field without the lock and never creates a cast player, which is why the cast
     * paths in this class check it before calling getCastPlayer.
     */
    public boolean isCasting() {
        return castPlayer != null && castPlayer.isConnected();
    }

    /**
     * Answers in four steps: a live player's value, which is also cached; else the cached value;
     * else true for any stream type that is not HLS; else whether the audio fallback preference
     * equals 1. For example, with no player, no cache and an HLS station, the answer is false.
     */
    public boolean isDirectStream() {
        GalsarelPlayer player = getPlayer();
        if (player != null && player.hasPlayer()) {
            cachedRadioFlag = player.isPlayerMuted();
            return cachedRadioFlag;
        }

        if (cachedRadioFlag != null) {
            return cachedRadioFlag;
        }

        Station station = getStationOrLast();
        if (station != null && station.stream_type != null) {
            return !station.isStreamIsHLS();
        }

        return Prefs.getInstance(appContext).getAudioFallbackMethod() == 1;
    }

    public boolean isBuffering() {
        if (isCasting()) {
            return getCastPlayer().isLoading();
        }

        GalsarelPlayer player = getPlayer();
        return player != null && player.isPreparing();
    }

    public boolean isPlayerBound() {
        GalsarelPlayer player = getPlayer();
        return player != null;
    }

    public boolean isStreamLoading() {
        if (isCasting()) {
            return getCastPlayer().isPaused();
        }

        GalsarelPlayer player = getPlayer();
        return player != null && player.hasActiveSource();
    }

    /**
     * Broad activity test used by action 1 and onSessionClosed. While casting, local buffering or
     * any cast state counts; locally, any of six player flags counts. False with no player and no
     * cast session.
     */
    public boolean isActive() {

        GalsarelPlayer player = getPlayer();
        if (isCasting()) {
            return (player != null && player.isBuffering())
                    || getCastPlayer().isPaused()
                    || getCastPlayer().isLoading()
                    || getCastPlayer().isPlaying();
        }

        return player != null &&
                (player.hasActiveSource()
                        || player.isPreparing()
                        || player.isPlayerPaused()
                        || player.isRetrying()
                        || player.isBuffering()
                        || player.isRetryActive());
    }

    /**
     * Compares URIs only, so a newer Station object for the same stream still matches. Reads
     * currentStation without the lock.
     */
    public boolean isCurrentStation(@NonNull Station station) {
        if (currentStation == null) {
            return false;
        }
        return StringUtils.equalsNullSafe(currentStation.uri, station.uri);
    }

    /**
     * Same four-step answer as isDirectStream, but with its own cache and the player's repeating
     * flag as the live value.
     */
    public boolean isDirectStreamCached() {
        GalsarelPlayer player = getPlayer();
        if (player != null && player.hasPlayer()) {
            cachedAudioFlag = player.isPlayerRepeating();
            return cachedAudioFlag;
        }

        if (cachedAudioFlag != null) {
            return cachedAudioFlag;
        }

        Station station = getStationOrLast();
        if (station != null && station.stream_type != null) {
            return !station.isStreamIsHLS();
        }

        return Prefs.getInstance(appContext).getAudioFallbackMethod() == 1;
    }

    public boolean isPreparing() {
        GalsarelPlayer player = getPlayer();
        return player != null && player.isRetrying();
    }

    /**
     * False whenever a cast session is connected, whatever the local player reports.
     */
    public boolean isPlayingLocally() {
        GalsarelPlayer player = getPlayer();
        return !isCasting() && (player != null && player.isPaused());
    }

    public boolean isPlaybackEnded() {
        GalsarelPlayer player = getPlayer();
        return player != null && player.isRetryActive();

    }

    public int getDuration() {

        GalsarelPlayer player = getPlayer();
        if (player != null) {
            return player.getPlayerDuration();
        }

        return 0;
    }

    /**
     * The cast position takes precedence. The local value comes from getUserPlayTime, not
     * getCurrentPosition, and the result is 0 rather than -1 when neither source exists.
     */
    public long getPositionMs() {

        GalsarelPlayer p = getPlayer();
        if (isCasting()) {
            return this.getCastPlayer().getPlaybackPosition();
        } else if (p != null) {
            return p.getUserPlayTime();
        }

        return 0;
    }

    /**
     * Cancels the previous banner target before starting another. A null or empty URL clears the
     * banner at once. Success, failure and an empty URL all post EVENT_ARTWORK_BANNER so listeners
     * re-read getStationBanner.
     */
    public void loadStationBanner(@Nullable String url, String station) {

        ImageLoader imageLoader = ImageLoader.get(appContext);

        if (bannerTarget != null) {
            imageLoader.cancelTarget(bannerTarget);
            bannerTarget = null;
        }

        if (url == null || url.length() <= 0) {
            stationBanner = null;
            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK_BANNER));
            return;
        }

        // A new target is made for each load and kept in bannerTarget, so the next call can cancel
        // it.
        bannerTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                stationBanner = bitmap;
                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK_BANNER));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                stationBanner = null;
                SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK_BANNER));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        imageLoader.loadStationBanner(bannerTarget, url);
    }

    /**
     * Does nothing when no listener is set or there is no local player to read metadata from.
     */
    public void notifyMetadataListener() {
        TrackTitle meta = getCurrentMetadata();
        if (metadataListener != null && meta != null) {
            metadataListener.onMetadata(meta);
        }
    }

    public synchronized void updateCurrentStation(@Nullable Station stationEntry, String source) {
        // Nothing happens while no station is current. When the current URI is an integer or fails
        // isNotGalsarel, it is replaced outright, even with null.
        if (currentStation != null) {
            if (StringUtils.isInteger(currentStation.uri) || StringUtils.isNotGalsarel(currentStation.uri)) {
                currentStation = stationEntry;
            } else if (stationEntry != null && StringUtils.isSameUri(currentStation, stationEntry)) {
                currentStation = stationEntry;
            } else if (stationEntry != null && !StringUtils.isSameUri(currentStation, stationEntry)) {
                currentStation = (Station) stationEntry.clone();
                lastStation = currentStation;
                if (stationListener != null) {
                    stationListener.onStationChanged(currentStation);
                }
            }
        }
    }

    public void restoreLastPlay() {
        loadLastPlay(null);
    }

    /**
     * Writes three keys. A null station or URI is ignored, so the stored last play always keeps a
     * URI once one is saved. Name and subname are written as given, possibly null.
     */
    public void saveLastPlay(@Nullable Station station) {
        if (station != null && station.uri != null) {
            getPrefs().putString("last_play_uri", station.uri);
            getPrefs().putString("last_play_name", station.name);
            getPrefs().putString("last_play_subname", station.subname);
        }
    }

    /**
     * Does nothing when no URI is stored. The station is looked up asynchronously, and in the
     * callback a lastStation already set by then (by setCurrentStation, for example) is kept. The
     * logo load, EVENT_PLAY_DATA, the callback and the notification refresh run only when a last
     * station exists after that, so with an unknown URI and no last station the callback never
     * runs.
     */
    public synchronized void loadLastPlay(@Nullable Runnable callback) {
        String lastPlayUri = getPrefs().getString("last_play_uri");
        if (lastPlayUri != null) {
            if (stationSelector == null) {
                stationSelector = new StationRepository();
                stationSelector.setContext(appContext);
            }

            stationSelector.selectStationAsync(lastPlayUri, (station) -> {
                // Fills only an empty slot, so the stored value never overrides a station chosen
                // since startup.
                if (this.getLastStation() == null) {
                    setLastPlayedStation(station);
                }

                Station lastStation = this.getLastStation();
                if (lastStation != null) {
                    this.loadStationLogo(lastStation, "LoadLastPlay-no-last-id");
                    SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_PLAY_DATA, lastStation));
                    if (callback != null) {
                        callback.run();
                    }
                    if (playerService != null) {
                        playerService.notification.updateNotification("loadLastPlay");
                    }
                }
            });
        }
    }

    @Nullable
    public synchronized Station getLastStation() {
        return lastStation;
    }

    /**
     * Maps the stored code to localized text. Code 5 prefers the stored errorMessage, and any
     * unlisted code gets the play-stream error text with the code appended: code 7 yields that
     * text followed by " (7)".
     */
    @Nullable
    public String getErrorMessage() {
        if (errorCode != null) {
            switch (errorCode) {
                case -5: {
                    return appContext.getString(R.string.player_toast_error_switched_to_mobile);
                }
                case 2: {
                    return appContext.getString(R.string.player_toast_broadcaster_problem);
                }
                case 5: {
                    return errorMessage != null ? errorMessage : appContext.getString(R.string.player_toast_error_api);
                }
                case 11: {
                    return appContext.getString(R.string.player_toast_out_of_storage);
                }
                case 15: {
                    return appContext.getString(R.string.player_toast_error_cast);
                }
                case 17: {
                    return appContext.getString(R.string.placeholder_error_no_internet_title);
                }
                case 18: {
                    return appContext.getString(R.string.player_toast_no_fav_stations);
                }
                case 22: {
                    return appContext.getString(R.string.toast_cellular_data_off);
                }
                case 23: {
                    return appContext.getString(R.string.player_notify_stopped);
                }
                default:
                    return appContext.getString(R.string.player_toast_error_play_stream) + " (" + errorCode + ")";
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Setters / Getters
    // ---------------------------------------------------------------------------------------------

    public void setStationListener(@NonNull StationChangeListener listener) {
        // Only one listener is kept, so a new one replaces the last. It is called at once with the
        // current station, possibly null, so it starts in sync.
        this.stationListener = listener;
        listener.onStationChanged(currentStation);
    }

    public void clearStationListener() {
        this.stationListener = null;
    }

    /**
     * Like setStationListener, but the immediate call is skipped when there is no metadata to
     * deliver.
     */
    public void setMetadataListener(@NonNull MetadataListener listener) {
        this.metadataListener = listener;
        TrackTitle meta = getCurrentMetadata();
        if (meta != null) {
            listener.onMetadata(meta);
        }
    }

    public void clearMetadataListener() {
        this.metadataListener = null;
    }

    /**
     * Local player first; the cast player is paused only when no local player is bound.
     */
    public void pausePlayback() {

        GalsarelPlayer player = getPlayer();
        if (player != null) {
            player.play("pause()");
        } else if (isCasting()) {
            getCastPlayer().pause();
        }
    }

    /**
     * Adds 10 to the current position, capped at the player's duration: position 95 with duration
     * 100 seeks to 100.
     */
    public void seekForward() {
        GalsarelPlayer player = getPlayer();
        if (player != null) {
            int maxPos = player.getPlayerDuration();
            int targetPos = Math.min(player.getCurrentPosition() + 10, maxPos);
            player.seekTo(targetPos);
        }
    }

    /**
     * Loads a station's logos into the shared targets, keyed by the medium-logo URL. Asking again
     * for the same key skips loading and only pushes the cached large logo to the notification.
     * The small logo is requested from the medium URL. A station without a medium logo clears all
     * logo fields, resets the key so the next station always loads, and posts null logo events.
     */
    public void loadStationLogo(@Nullable Station station, String source) {
        @Nullable String logoMedium = station != null ? station.logo_medium : null;
        if (logoMedium != null && logoMedium.length() > 0) {
            if (StringUtils.equalsNullSafe(lastLogoKey, logoMedium)) {
                updateNotificationLogo(logoLarge, "loadStationLogo-no-large-logo");
                return;
            }
            lastLogoUrl = logoMedium;
            // The key is stored before loading starts and is not reset when a load fails, so
            // repeat calls for the same station return early until a different logo, or none, is
            // asked for.
            lastLogoKey = logoMedium;

            @NonNull String logoKey = logoMedium;

            Runnable loadLogo = () -> {
                ImageLoader imageLoader = ImageLoader.get(appContext);

                imageLoader.loadStationIntoTarget(logoSmallTarget, logoKey);
                // station cannot be null here because logoMedium was read from it.
                String logoLargeUrl = station.logo_large;
                if (logoLargeUrl != null) {
                    Target largeTarget = logoLargeTarget;
                    this.logoLargeUrl = logoLargeUrl;
                    imageLoader.loadStationLogoNoResize(largeTarget, logoLargeUrl);
                } else {
                    // Without a large-logo URL, the large logo is cleared at once rather than left
                    // over from an earlier station.
                    logoLarge = null;
                    this.logoLargeUrl = null;
                    SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK_LOGO_FULL, null));
                    updateNotificationLogo(null, "loadStationLogo-no-large-logo");
                    notifyLogoLoaded(null);
                }
            };

            // Image requests are started on the main thread. A call from another thread posts the
            // work, which then runs after this method returns.
            if (VariousHelper.isMainThread()) {
                loadLogo.run();
            } else {
                new Handler(Looper.getMainLooper()).post(loadLogo);
            }
        } else {
            logoSmall = null;
            logoLarge = null;
            logoLargeUrl = null;
            lastLogoKey = "";
            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK_LOGO, null));
            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK_LOGO_SMALL, null));
            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK_LOGO_FULL, null));
            updateNotificationLogo(null, "loadStationLogo");
            notifyLogoLoaded(null);
        }
    }

    private void notifyLogoLoaded(@Nullable Bitmap bitmap) {
    }

    private void updateNotificationLogo(@Nullable Bitmap bitmap, String source) {
        // Copied into a local so the null check and the call use the same service even if
        // setPlayerService runs in between.
        @Nullable PlayerService service = this.playerService;
        if (service != null) {
            service.notification.updateStationLogo(bitmap);
        }
    }

    /**
     * Kept in a field so Picasso's weak reference stays reachable until the load ends. Success
     * stores the bitmap and pushes it to the bus and the notification; failure clears both the
     * bitmap and logoLargeUrl.
     */
    private final Target logoLargeTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            logoLarge = bitmap;
            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK_LOGO_FULL, logoLarge));
            updateNotificationLogo(logoLarge, "LogoFull");
            notifyLogoLoaded(logoLarge);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            logoLarge = null;
            logoLargeUrl = null;
            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK_LOGO_FULL, null));
            updateNotificationLogo(null, "LogoFull-error");
            notifyLogoLoaded(null);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Like the large target, but it updates only logoSmall and the bus, never the notification.
     */
    private final Target logoSmallTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            logoSmall = bitmap;
            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK_LOGO_SMALL, logoSmall));
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            logoSmall = null;
            SyncEventBus.getBus().post(new PlayerEvent(PlayerEvent.EVENT_ARTWORK_LOGO_SMALL, null));
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public void onPlaybackIdle() {
    }

    public void executeMediaAction(int playbackAction, @NonNull String callerSource) {
        executeMediaActionWithSource(playbackAction, callerSource, null);
    }

    /**
     * Only refreshes the cast volume. The return value tells the caller whether a cast session was
     * connected to take the action.
     */
    public boolean resumeCast() {
        if (isCasting()) {
            getCastPlayer().refreshVolume();
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // Nested interfaces
    // ---------------------------------------------------------------------------------------------

    public interface StationChangeListener {
        /**
         * Called with null when the current station is cleared, for example after a cast error or
         * stop.
         */
        void onStationChanged(@Nullable Station station);
    }

    public interface MetadataListener {
        void onMetadata(TrackTitle metadata);
    }

    @Nullable
    public static PlayerManager peekInstance() {
        // Unlike getInstance, never creates the singleton; null before the first getInstance call.
        return instance;
    }

    @Nullable
    private StationStartParams pendingStart;

    /**
     * A start held back while an interstitial shows; the dashboard runs it when the ad closes.
     */
    public void setPendingStart(@Nullable StationStartParams params) {
        pendingStart = params;
    }

    @Nullable
    public StationStartParams getPendingStart() {
        return pendingStart;
    }

    /**
     * The stream is being opened (local player) or loaded on the cast device.
     */
    public boolean isLoading() {
        if (isCasting()) {
            return getCastPlayer().isLoading();
        }
        GalsarelPlayer player = getPlayer();
        return player != null && player.isBuffering();
    }

    /**
     * Where the last play request came from (a screen, a menu, the sleep timer…).
     */
    private String lastSource;

    public void setLastSource(@Nullable String source, boolean userRequested) {
        lastSource = source;
    }

    /**
     * True only for a user who bought the ad-free state.
     */
    public boolean hasNoAds() {
        // Builds a new BillingPrefsStore on every call rather than keeping one.
        return new billing.store.BillingPrefsStore(appContext).hasNoAdsPurchase();
    }

    /**
     * Applies the station-tags setting to the running player at once.
     */
    public void setShowStationTags(boolean show) {
        GalsarelPlayer player = getPlayer();
        if (player != null) {
            player.setShowStationTags(show);
        }
    }

    /**
     * A settings change the player acts on: "reset_settings" restarts the audio engine with the
     * default settings, "disable_ignore_audio_focus" asks for audio focus again while playing.
     */
    public void sendCommand(@NonNull String command) {
        switch (command) {
            case "reset_settings":
                PlayerService.reinitBass();
                break;
            case "disable_ignore_audio_focus":
                // The entitlement check runs only if the service reports playing when runOnService
                // hands it over; any other command string is ignored.
                PlayerService.runOnService(service -> {
                    if (service.isPlaying()) {
                        service.checkEntitlement(command);
                    }
                });
                break;
        }
    }

    @Nullable
    public synchronized PlayerService getService() {
        return playerService;
    }

    /**
     * Same as stopPlayback.
     */
    public void stop(@NonNull String source) {
        stopPlayback(source);
    }

    public boolean isPaused() {
        if (isCasting()) {
            return getCastPlayer().isPaused();
        }
        GalsarelPlayer p = getPlayer();
        return p != null && p.isPaused();
    }

    /**
     * Paused while the start waits for the network again.
     */
    public boolean isPauseWaiting() {
        return isPaused() && isReconnecting();
    }

    /**
     * How long the player has been paused, in ms; 0 when not paused.
     */
    public long getPauseTime() {
        GalsarelPlayer p = getPlayer();
        return p != null ? p.getPausedTime() : 0;
    }

    public boolean isConnecting() {
        if (isCasting()) {
            return getCastPlayer().isLoading();
        }
        GalsarelPlayer p = getPlayer();
        // Locally, buffering before a source is active counts as connecting; once a source is
        // active this turns false.
        return p != null && p.isBuffering() && !p.hasActiveSource();
    }

    public boolean isReconnecting() {
        GalsarelPlayer p = getPlayer();
        // Always false while casting, even if a local player is retrying.
        return !isCasting() && p != null && p.isRetrying();
    }

    public int getBufferProgress() {
        GalsarelPlayer p = getPlayer();
        // 0 with no local player.
        return p != null ? p.getBufferProgress() : 0;
    }

    /**
     * A settings change the player must follow: "reset_settings" restarts the audio engine with
     * the default settings; "disable_ignore_audio_focus" makes a playing service ask for the audio
     * focus again.
     */
    public void postDashboardAction(@NonNull String action) {
        if ("reset_settings".equals(action)) {
            PlayerService.reinitBass();
        } else if ("disable_ignore_audio_focus".equals(action) && isPlaying()) {
            PlayerService.runOnService(service -> service.checkEntitlement(action));
        }
    }
}
