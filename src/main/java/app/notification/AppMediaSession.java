/*
 * Keeps one MediaSessionCompat in step with the player service and sends the same data to a
 * notification listener. Callers set state, station, title, artist and artwork through chained
 * setters, then call an update method. updateSession snapshots those fields, builds metadata and a
 * playback state with custom actions, and applies them on the main thread, either now or after a
 * delay. attach must run before any update, because it creates the session, sets the context and
 * installs a MediaCallback that routes controller commands back to the player. release tears the
 * session down and sets released, which updateSession and the callbacks check. Artwork is scaled
 * off-thread, and a generation counter discards results that arrive after newer artwork or a
 * reset.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.managers.queue.QueueManager;
import com.hv.galsarel.proto.ActionDelayGate;
import com.hv.galsarel.proto.PendingIntents;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.services.PlayerService;
import com.hv.galsarel.translations.R;

import app.cover.ThreadUtils;
import app.cover.VariousHelper;

import billing.store.BillingPrefsStore;

import ads.PlayerManager;

import com.hv.galsarel.data.FavSongsTable;
import app.storage.Station;
import app.storage.StationRepository;

import app.playback.ArtworkScaler;

import media.metadata.MetadataFactory;
import media.metadata.TrackMetadata;

import util.log.LogHelper;

import logging2.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppMediaSession {
    private final LogHelper.TagBuilder tags = LogHelper.create(new String[]{"AppMediaSession/" + hashCode()});
    /**
     * Cached pool used only by setArtwork to scale bitmaps off the main thread.
     */
    private final Executor executor = Executors.newCachedThreadPool(ThreadUtils.createPriorityThreadFactory("AppMediaSession Task"));

    private MediaSessionCompat mediaSession;
    private AppMediaNotify listener;

    Context context;
    QueueManager queueManager;
    StationRepository favoriteActions;
    PlayerService player;

    @Nullable
    private Bitmap artworkBitmap;
    /**
     * Bumped by every artwork change or reset. An async scale result is applied only if the
     * counter still holds the value taken when that scale started.
     */
    private volatile int artworkGeneration = 0;
    private final int artworkSize;

    /**
     * One empty Bundle shared as extras by every custom action that buildCustomAction creates.
     */
    private final Bundle extras;

    /**
     * Holds the player's own state code (see PlaybackStateNames), not a PlaybackStateCompat
     * constant; toPlaybackState converts it when the session state is built.
     */
    private int state = 0;

    Station station;
    @Nullable
    private String title = null;
    @Nullable
    private String artist = null;
    @Nullable
    private String subtitle = null;


    private Prefs prefs;
    private FavSongsTable metadataSettings;
    private MetadataFactory metadataFactory;
    private BillingPrefsStore audioGate;
    private MediaCallback callback;

    /**
     * Set by release. updateSession, its deferred runnable and the MediaCallback handlers return
     * early once it is true.
     */
    boolean released = false;

    public AppMediaSession(@NonNull Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Target edge for scaled artwork is 320 density-independent pixels converted to physical
        // pixels; for example, density 2.75 gives (int) 880.0 = 880.
        artworkSize = (int) (density * 320);

        extras = new Bundle();
    }

    /**
     * True only while metadata exists, the stream is loading and the listener reports playing.
     * updateSession uses it to pick the filled heart and the remove label. It needs an attached
     * player and a set listener.
     */
    private boolean canToggleFavSong() {
        boolean toggle = false;
        if (getPlayerController().getCurrentMetadata() != null && getPlayerController().isStreamLoading()) {
            toggle = listener.isPlaying();
        }
        return toggle;
    }

    private BillingPrefsStore getAudioGate() {
        if (audioGate == null)
            audioGate = new BillingPrefsStore(context);

        return audioGate;
    }

    private boolean isPlaybackAllowed() {
        return getAudioGate().isPlaybackAllowed();
    }

    /**
     * Compares only the favourite flag. Two nulls count as equal, and exactly one null counts as
     * different.
     */
    private boolean sameFavState(@Nullable Station field, @Nullable Station station) {
        if (field == null && station == null) {
            return true;
        }

        if (field == null || station == null) {
            return false;
        }

        return field.isFav() == station.isFav();
    }

    /**
     * Checks equality on URI, name, subname, logo and the favourite flag. Because the flag is
     * included, toggling a favourite alone also makes this false.
     */
    private boolean sameStation(@Nullable Station field, @Nullable Station station) {
        if (field == null && station == null) {
            return true;
        }

        if (field == null || station == null) {
            return false;
        }

        if (!TextUtils.equals(field.uri, station.uri)) {
            return false;
        }

        if (!TextUtils.equals(field.name, station.name)) {
            return false;
        }

        if (!TextUtils.equals(field.subname, station.subname)) {
            return false;
        }

        if (!TextUtils.equals(field.logo_medium, station.logo_medium)) {
            return false;
        }

        if (field.isFav() != station.isFav()) {
            return false;
        }

        return true;
    }

    // Maps the player's own state codes (see PlaybackStateNames) to media session states
    private int toPlaybackState(int state) {
        switch (state) {
            case 0:
                return PlaybackStateCompat.STATE_NONE;
            case 2:
                return PlaybackStateCompat.STATE_PLAYING;
            case 4:
            case 7:
                return PlaybackStateCompat.STATE_CONNECTING;
            case 6:
                return PlaybackStateCompat.STATE_BUFFERING;
        }
        return PlaybackStateCompat.STATE_PAUSED;
    }

    /**
     * The action string is what MediaCallback.onCustomAction switches on. Every action gets the
     * same shared extras bundle.
     */
    private PlaybackStateCompat.CustomAction buildCustomAction(@NonNull String action, @NonNull String name, int icon) {
        PlaybackStateCompat.CustomAction.Builder builder = new PlaybackStateCompat.CustomAction.Builder(action, name, icon);
        builder.setExtras(extras);
        return builder.build();
    }

    final ActionDelayGate getAppCore() {
        return ActionDelayGate.Companion.getInstance();
    }

    private long getActions() {
        return getActionsFor(true);
    }

    /**
     * Builds the action bitmask. Play, play-from-id, play-from-search and skip-to-queue-item are
     * always present, info adds previous and next, and active codes add the pause controls.
     * Example: code 3 with info false gives the four base flags plus PLAY_PAUSE, PAUSE and STOP,
     * but no skips; code 1 gives only the base four.
     */
    private long getActionsFor(boolean info) {
        long actions = PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;

        if (info) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }

        switch (state) {
            case 2:
            case 6:
            case 4:
            case 7:
            case 3:
                actions |= PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP;
                break;
        }

        return actions;
    }

    @NonNull
    final FavSongsTable getMetaSettings() {
        if (metadataSettings == null) {
            metadataSettings = new FavSongsTable();
            metadataSettings.setContext(context);
        }
        return metadataSettings;
    }

    final Prefs getPrefs() {
        if (prefs == null) {
            prefs = Prefs.getInstance(context);
        }
        return prefs;
    }

    public boolean isActive() {
        return mediaSession != null && mediaSession.isActive();
    }

    /**
     * Requires a prior attach, because mediaSession is dereferenced without a null check.
     * MediaCallback is detached before the session is deactivated. The listener and queue manager
     * are kept.
     */
    public void release() {
        metadataFactory = null;
        player = null;
        mediaSession.setCallback(null);
        mediaSession.setActive(false);
        mediaSession.release();
        mediaSession = null;
        released = true;
    }

    public void setListener(AppMediaNotify listener) {
        this.listener = listener;
    }

    public AppMediaSession setArtwork(@Nullable Bitmap artwork, @Nullable String subtitle) {
        final AppMediaSession self = this;
        // Taking a new generation here makes any scale still running from an earlier call stale.
        final int generation = ++artworkGeneration;
        new ArtworkScaler(artwork, artworkSize).scaleAsync(executor, bitmap -> delayHandler.post(() -> {
            // Runs on the main looper. If a later setArtwork, setArtworkBitmap or reset in
            // setState has changed the counter, this result and its subtitle are dropped. Example:
            // call A takes 1, call B takes 2, A finishes last and is ignored.
            if (generation != artworkGeneration) return;
            self.artworkBitmap = bitmap;
            self.subtitle = subtitle;
        }));

        return this;
    }

    public void setArtworkBitmap(@Nullable Bitmap artwork) {
        // Invalidates any pending async scale, so that scale cannot overwrite this bitmap when it
        // completes.
        artworkGeneration++;
        this.artworkBitmap = artwork;
    }

    public AppMediaSession setTitle(@Nullable String title) {
        this.title = title;
        return this;
    }

    public AppMediaSession setArtist(@Nullable String artist) {
        this.artist = artist;
        return this;
    }

    public AppMediaSession setState(int state) {
        this.state = state;

        // Codes 0, 1 and 5 (none, stop, error) clear the title and artwork. They also bump the
        // generation so an in-flight scale cannot restore old art. Artist and subtitle are kept.
        switch (state) {
            case 0:
            case 1:
            case 5:
                this.title = null;
                artworkGeneration++;
                this.artworkBitmap = null;
                break;
        }

        return this;
    }

    public AppMediaSession setStation(Station station) {
        this.station = station;
        return this;
    }

    /**
     * Must run before any update, setError, getSessionToken or sendCustomAction, because it sets
     * the context, player, queue manager and session those calls use.
     */
    public AppMediaSession attach(@NonNull PlayerService player, QueueManager queueManager) {

        context = player.getApplicationContext();

        this.player = player;
        this.queueManager = queueManager;

        mediaSession = new MediaSessionCompat(context, "galsarel_media_session");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Tapping the session opens the dashboard. On a television the TV activity is named by a
        // class string; otherwise the phone activity is named by its class.
        if (VariousHelper.isTelevision(context)) {
            mediaSession.setSessionActivity(PendingIntent.getActivity(context, 99, new Intent().setComponent(new ComponentName(context, "com.hv.galsarel.activities.tv.DashBoardActivityTV")), PendingIntents.Companion.getPendingFlags()));
        } else {
            mediaSession.setSessionActivity(PendingIntent.getActivity(context, 99, new Intent(context, DashBoardActivity.class), PendingIntents.Companion.getPendingFlags()));
        }

        mediaSession.setActive(true);
        mediaSession.setQueueTitle(context.getString(R.string.queue));

        // Starts with no metadata, so controllers show nothing stale until the first metadata
        // update.
        mediaSession.setMetadata(null);

        mediaSession.setExtras(new Bundle());
        // Kept in the callback field so sendCustomAction can invoke the same handler directly.
        mediaSession.setCallback(callback = new MediaCallback(this));

        // Publishes an existing queue right away. Since no default bitmap is passed, only logo
        // URIs become icons.
        if (this.queueManager.hasQueue()) {
            updateQueue(this.queueManager.getQueue(), null);
        }

        return this;
    }

    public AppMediaSession play(String source) {
        // Control 1 refreshes metadata only, immediately, and also updates the notification.
        return updateSessionNow(source, 1, true);
    }

    public AppMediaSession playQuietly(String source) {
        return updateSessionWithNotify(source, true);
    }

    public AppMediaSession updateSessionWithNotify(String source, boolean updateNotification) {
        return updateSessionNow(source, 3, updateNotification);
    }

    public AppMediaSession playSilently(String source) {
        play(source);
        return this;
    }

    public void refreshMetaSettings() {
        // Rebuilds the factory from current prefs, then pushes metadata and state together so the
        // new display settings show at once.
        metadataFactory = getPrefs().createMetadataFactory(player);
        updateSessionWithNotify("updateMetaDisplaySettings", true);
    }

    // control: 1 = metadata only, 2 = playback state only, 3 = metadata and playback state
    public AppMediaSession updateSession(final String source, int control, int delayMs, final boolean updateNotification) {
        // No-op before attach and after release, because player is null in both cases.
        if (player == null || released) {
            return this;
        }

        // The state is snapshotted now because the runnable may run later, after setState has
        // changed the field.
        final int state = this.state;
        final int mediaState = toPlaybackState(state);

        final TrackMetadata mediaMetadata;
        if (control == 1 || control == 3) {
            mediaMetadata = getMetadataFactory().createMetadata(state, station, title);
            // Records which station the metadata was built from. refresh compares against it to
            // decide what to republish.
            lastStation = station;
        } else {
            mediaMetadata = null;
        }

        boolean isNotificationAllowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 on, custom actions are left out only when playback is not allowed
            // and the code equals STATE_STOPPED. On older versions they are always added.
            isNotificationAllowed = isPlaybackAllowed() || state != PlaybackStateCompat.STATE_STOPPED;
        }

        final PlaybackStateCompat.Builder stateBuilder;
        if (control == 2 || control == 3) {

            // Only code 2 gets speed 1, so controllers advance the elapsed position only while
            // playing.
            final boolean alwaysShow = state == 2;

            final boolean isFav = station != null && station.isFav();

            // Stamps the time on entering PLAYING, clears it for non-playing codes, and keeps it
            // while playing continues. Example: if PLAYING is reached at realtime 50000 ms, later
            // updates still pass 50000 with position 0, so the elapsed clock keeps running instead
            // of restarting. A stored 0 falls back to the current time.
            if (lastPlaybackState != mediaState && mediaState == PlaybackStateCompat.STATE_PLAYING) {
                stateChangedAt = SystemClock.elapsedRealtime();
            } else if (!alwaysShow) {
                stateChangedAt = 0;
            }
            stateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(getActions())
                    .setState(mediaState, 0L, alwaysShow ? 1 : 0,
                            stateChangedAt == 0 ? SystemClock.elapsedRealtime() : stateChangedAt);

            // Custom actions are added in order: station favourite, then the token action or the
            // song favourite toggle, then optional stream controls.
            if (isNotificationAllowed) {
                int favIc = isFav ? com.hv.galsarel.base.R.drawable.ic_favorite_white_24dp : com.hv.galsarel.base.R.drawable.ic_aa_fav;
                stateBuilder.addCustomAction(buildCustomAction("com.hv.galsarel.auto.action.FAV", context.getString(R.string.player_menu_add_to_my), favIc));

                if (getPrefs().hasSpotifyToken()) {
                    stateBuilder.addCustomAction(buildCustomAction("com.hv.galsarel.auto.action.SPOTIFY", context.getString(R.string.fav_songs_spotify), com.hv.galsarel.base.R.drawable.ic_aa_spotify24dp));
                } else {
                    // Used when no token is stored. It shows the filled heart with the remove
                    // label while canToggleFavSong is true, and the outline heart with the add
                    // label otherwise.
                    boolean canAdd = canToggleFavSong();
                    int favSongIc = canAdd ? com.hv.galsarel.base.R.drawable.ic_heart_full_white_24dp : com.hv.galsarel.base.R.drawable.ic_heart_border_white;
                    String favSongTitle = context.getString(canAdd ? R.string.player_notify_del_song_to_fav : R.string.player_notify_add_song_to_fav);
                    stateBuilder.addCustomAction(buildCustomAction("com.hv.galsarel.auto.action.FAV_SONG", favSongTitle, favSongIc));
                }

                // The features_lrp pref gates both stream controls: pause needs a direct stream,
                // and rewind and forward need that stream to be cached.
                boolean lrpi = getPrefs().getBoolean("features_lrp", false);
                if (lrpi && getPlayerController().isDirectStream()) {
                    stateBuilder.addCustomAction(buildCustomAction("com.hv.galsarel.auto.action.PAUSE", context.getString(R.string.player_toast_long_press_pause), com.hv.galsarel.base.R.drawable.ic_pause_black_36dp));
                }

                if (lrpi && getPlayerController().isDirectStreamCached()) {
                    stateBuilder.addCustomAction(buildCustomAction("com.hv.galsarel.auto.action.REWIND", "Rewind", com.hv.galsarel.base.R.drawable.ic_replay_10_black_24dp));
                    stateBuilder.addCustomAction(buildCustomAction("com.hv.galsarel.auto.action.FORWARD", "Forward", com.hv.galsarel.base.R.drawable.ic_forward_10_black_24dp));
                }
            }
        } else {
            stateBuilder = null;
        }

        Runnable updateSession = () -> {
            // Rechecked because the runnable may run after a delay or a post, by which time
            // release could have run.
            if (mediaSession == null || released) return;

            try {
                if (stateBuilder != null) {
                    // The builder still has the full action set here. For a disallowed stop it is
                    // replaced by the set without previous and next.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (!isPlaybackAllowed() && state == PlaybackStateCompat.STATE_STOPPED) {
                            long flags = getActionsFor(false);
                            stateBuilder.setActions(flags);
                        }
                    }
                    mediaSession.setPlaybackState(stateBuilder.build());
                    lastPlaybackState = mediaState;

                    PlaybackStateNames.toName(state);
                }

                if (mediaMetadata != null && mediaSession != null) {
                    // An artist set through setArtist overrides whatever the factory put in.
                    if (artist != null) {
                        mediaMetadata.builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
                    }

                    // A disallowed stop replaces art, title and artist with the free-stop texts.
                    // This runs after the artist override, so those texts win.
                    if (!isPlaybackAllowed() && state == PlaybackStateCompat.STATE_STOPPED) {
                        mediaMetadata.builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);
                        mediaMetadata.builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, context.getString(R.string.notification_free_stop_title));
                        mediaMetadata.builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, context.getString(R.string.notification_free_stop_sub_title));
                    }

                    MediaMetadataCompat compat = mediaMetadata.builder.build();
                    mediaSession.setMetadata(compat);
                    mediaMetadata.toString();
                    canToggleFavSong();
                }

            } catch (Exception ex) {
                // Session failures are logged as warnings and do not prevent the notification
                // update below.
                Logger.logError(ex, Severity.WARNING);
            }

            if (updateNotification) {
                // The notification mirrors the session metadata. The subtitle comes from the
                // artist, else the display subtitle, else it is cleared.
                if (mediaMetadata != null) {
                    listener.setTitle(mediaMetadata.title);

                    if (mediaMetadata.artist != null) {
                        listener.setSubtitle(mediaMetadata.artist);
                    } else if (mediaMetadata.displaySubtitle != null) {
                        listener.setSubtitle(mediaMetadata.displaySubtitle);
                    } else {
                        listener.setSubtitle(null);
                    }

                    // Applies the same disallowed-stop override as the session and also clears the
                    // station logo. Otherwise the latest accepted artwork is read at run time, not
                    // at call time.
                    if (!isPlaybackAllowed() && state == PlaybackStateCompat.STATE_STOPPED) {
                        listener.setArtwork(null);
                        listener.setStationLogo(null);
                        listener.setTitle(context.getString(R.string.notification_free_stop_title));
                        listener.setSubtitle(context.getString(R.string.notification_free_stop_sub_title));
                    } else {
                        listener.setArtwork(artworkBitmap);
                    }
                }

                // The listener receives the state code only when a playback state was built, that
                // is, for control 2 or 3.
                if (stateBuilder != null) {
                    listener.setState(state);
                }

                listener.updateNotification("MediaSession." + source);
            }
        };

        // Positive delays are always posted. Otherwise the update runs inline when already on the
        // main thread and is posted to it when not, so session and listener calls all happen on
        // the main thread.
        if (delayMs > 0) {
            delayHandler.postDelayed(updateSession, delayMs);
        } else if (ThreadUtils.isMainThread()) {
            updateSession.run();
        } else {
            delayHandler.post(updateSession);
        }

        return this;
    }

    /**
     * Main-looper handler for deferred updates and artwork results. As an instance field it is
     * initialised before any method that uses it can run.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());

    public AppMediaSession updateSessionNow(String source, int control, boolean updateNotification) {
        return updateSession(source, control, 0, updateNotification);
    }

    /**
     * Null until the first metadata build, which makes refresh fall back to play.
     */
    private Station lastStation = null;

    /**
     * Realtime in ms when PLAYING began, or 0 when not playing.
     */
    private long stateChangedAt = 0;
    /**
     * Last session state actually published, used to detect the switch into PLAYING. It starts at
     * 0, which is STATE_NONE.
     */
    private int lastPlaybackState = 0;

    /**
     * Republishes only what differs from the station used in the last metadata build. Because
     * sameStation also compares the favourite flag, a favourite toggle fails both checks and gives
     * control 3. A change to name, subname, URI or logo alone gives 1. A null current station
     * gives 3, and no difference publishes nothing.
     */
    public AppMediaSession refresh(String source) {
        if (lastStation == null) {
            play(source);
            return this;
        }

        boolean favStateSame = sameFavState(lastStation, station);
        boolean stationSame = sameStation(lastStation, station);
        int control;

        if (!stationSame && !favStateSame) {
            control = 3;
        } else if (!favStateSame) {
            control = 2;
        } else if (!stationSame) {
            control = 1;
        } else {
            control = 0;
        }

        if (control > 0) {
            updateSession(source, control, 0, true);
        }

        return this;
    }

    public void setError(String source, String errorMessage) {
        // Sets the error state on the calling thread and does not touch the listener. It needs an
        // attached session. Source and message are joined with a newline.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_ERROR, 0L, 0)
                .setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, source + "\n" + errorMessage);
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    public void updateQueue(@NonNull ArrayList<Station> list, @Nullable Bitmap defaultBitmap) {
        Runnable r = () -> {
            List<MediaSessionCompat.QueueItem> items = new ArrayList<>();

            for (Station station : list) {
                MediaDescriptionCompat.Builder descBuilder = new MediaDescriptionCompat.Builder()
                        .setTitle(station.name)
                        .setSubtitle(station.subname)
                        .setMediaId(station.uri);

                // A remote logo URI wins. The default bitmap is used only for stations without a
                // logo.
                if (station.logo_medium != null) {
                    descBuilder.setIconUri(Uri.parse(station.logo_medium));
                } else if (defaultBitmap != null) {
                    descBuilder.setIconBitmap(defaultBitmap);
                }

                // The item id is uri.hashCode(), which onSkipToQueueItem passes to
                // queueManager.findByHash to find the station.
                items.add(new MediaSessionCompat.QueueItem(descBuilder.build(), station.uri.hashCode()));
            }

            // Skipped if release has run by the time a posted build executes.
            if (mediaSession != null) {
                mediaSession.setQueue(items);
            }
        };

        // Builds and sets the queue on the main thread, inline when already there.
        if (ThreadUtils.isMainThread()) {
            r.run();
        } else {
            mainHandler.post(r);
        }

    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppMediaSession pauseWithNotify(final String source, final boolean notify) {
        // Control 2 republishes playback state and actions without rebuilding metadata.
        return updateSessionNow(source, 2, notify);
    }

    public int getState() {
        return state;
    }

    public TrackMetadata buildMetadata(int newState, Station newStation) {
        // Builds metadata for any state and station without touching session fields or
        // lastStation. Passing a null title leaves the title to the factory.
        return getMetadataFactory().createMetadata(newState, newStation, null);
    }

    @Nullable
    public String getNotificationText() {
        String title;
        // Every branch yields null without a player, that is, before attach or after release.
        switch (state) {
            // connecting, buffering
            case 4:
            case 6:
            case 7:
                if (player != null) {
                    title = context.getString(R.string.player_buffering_connecting);
                } else {
                    title = null;
                }
                break;

            // playing
            case 2:
                // Uses the title set through setTitle, falling back to a generic playing text when
                // the title is null or empty.
                if (TextUtils.isEmpty(this.title)) {
                    if (player != null) {
                        title = context.getString(R.string.player_notify_playing);
                    } else {
                        title = null;
                    }
                } else {
                    title = this.title;
                }
                break;

            // paused
            case 3:
                if (player != null) {
                    title = context.getString(R.string.player_paused);
                } else {
                    title = null;
                }
                break;

            // error
            case 5:
                if (player != null) {
                    // Shows the player's own error message, or the stopped text when that message
                    // is empty.
                    title = player.getPlayerManager().getErrorMessage();
                    if (TextUtils.isEmpty(title)) {
                        title = context.getString(R.string.player_notify_stopped);
                    }
                } else {
                    title = null;
                }
                break;

            default:
                if (player != null) {
                    title = context.getString(R.string.player_notify_stopped);
                } else {
                    title = null;
                }
        }
        return title;
    }

    public MetadataFactory getMetadataFactory() {
        // Created lazily from prefs with the current player. release clears it, so the next use
        // rebuilds it.
        if (metadataFactory == null) {
            metadataFactory = getPrefs().createMetadataFactory(player);
        }
        return metadataFactory;
    }

    @NonNull
    public PlayerManager getPlayerController() {
        // Requires an attached player. Callback handlers check released first, because release
        // clears player.
        return player.getPlayerManager();
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public void sendCustomAction(String action) {
        // Runs the same checks and switch as a controller-sent action, with null extras. It
        // requires attach, which creates the callback.
        callback.onCustomAction(action, null);
    }

    public MediaSessionCompat.Token getSessionToken() {
        return mediaSession.getSessionToken();
    }

}
