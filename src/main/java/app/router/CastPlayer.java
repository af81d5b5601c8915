/*
 * Plays a station on a Google Cast receiver. load() records play-start details and builds a
 * MediaItem: either a pre-roll item flagged live, or one holding the station's stream URLs.
 * playMediaItem and loadUrl then send that item to the session's RemoteMediaClient, moving to the
 * next URL whenever a load fails. Session events from the CastContext's SessionManager arrive
 * through sessionManagerListener, and receiver status updates go through handlePlayerState, which
 * maps the remote state onto the integer playerStatus. dispatchState turns that status into
 * PlayerListener callbacks, and reportStop sends at most one stop report per load.
 */
package app.router;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bugsnag.android.Severity;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.hv.galsarel.proto.DurationInfo;
import com.hv.galsarel.proto.PlayerConfig;
import com.hv.galsarel.proto.StationStopRequest;
import com.hv.galsarel.translations.R;

import analytics.AnalyticsEvent;
import api.RadioApi;
import app.cover.ThreadUtils;
import app.player3.AudioPlayerError;
import app.player3.PlayerListener;
import app.player3.StreamVariant;
import app.storage.Station;
import logging2.Logger;
import model.StationUri;
import util.log.LogHelper;
import util.log.LogHelper.TagBuilder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CastPlayer {

    /**
     * Shared by every instance and handed to CastContext.getSharedInstance, which uses it for its
     * asynchronous initialization.
     */
    private final static ExecutorService executor = ThreadUtils.createSingleExecutor("CastPlayer.Task");

    private final TagBuilder logger = LogHelper.create("CastPlayer");

    // 1 = stopped, 5 = error; the listener callbacks for each value are in dispatchState()
    private int playerStatus = 0;

    private PlayerListener playbackListener;
    private VolumeListener volumeListener;
    private CastSessionListener sessionListener;

    /**
     * At most one callback exists at a time. registerMediaCallback creates it lazily, and
     * detachSession clears it after unregistering it from a remote client.
     */
    private RemoteMediaClient.Callback mediaCallback = null;
    /**
     * Load request still in flight. loadUrl and stop cancel it, and its result callback ignores
     * canceled results, so a superseded load cannot change state.
     */
    private PendingResult<RemoteMediaClient.MediaChannelResult> pendingLoad = null;

    private CastContext castContext;
    private CastSession castSession;
    /**
     * Item currently sent to the receiver. It is also rebuilt from the receiver's customData when
     * a session connects.
     */
    private MediaItem mediaItem;
    private MediaMetadata mediaMetadata;
    /**
     * Index of the URL that nextStreamUrl returns next. It is reset to 0 whenever mediaItem is
     * replaced or cleared.
     */
    private int itemIndex = 0;
    /**
     * elapsedRealtime value taken when the progress timer started. Zero means no timer is running,
     * and getPlaybackPosition then reports 0.
     */
    private long positionStartTime = 0;
    private Timer progressTimer;

    private final Context appContext;
    /**
     * Set after a successful load issues play(). While it is true, a BUFFERING status does not
     * send another play() to the receiver.
     */
    private boolean playRequested = false;
    private boolean sessionActive = false;
    /**
     * Set by stop() or by an "is_cast_stop" flag in the receiver's customData. While it is set, a
     * PAUSED status does not start the progress timer and isLoading returns false.
     */
    private boolean stoppedByUser = false;

    /**
     * Guarded by stateLock. load creates it and reportStop consumes and clears it, so each load
     * produces at most one stop report.
     */
    private PlaybackInfo playbackInfo = null;
    private Station station;
    private ArrayList<String> streamUrls;
    private PlayerConfig preRollConfig;

    /**
     * Guards only playbackInfo. It is separate from the instance monitor that the synchronized
     * methods use.
     */
    private final Object stateLock = new Object();

    /**
     * Snapshot of one play session for stop reporting. reportStop clones it so its background task
     * keeps the data after the field is cleared.
     */
    private static class PlaybackInfo implements Cloneable {
        public long startTime;
        public String startSource;
        public String source;
        public Station station;

        @NotNull
        @Override
        public Object clone() {
            // The class implements Cloneable, so Object.clone succeeds. The catch branch is a
            // fallback that copies the same four fields. Either way the copy is shallow, so
            // station is shared.
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                PlaybackInfo info = new PlaybackInfo();
                info.startTime = startTime;
                info.startSource = startSource;
                info.source = source;
                info.station = station;
                return info;
            }
        }
    }

    /**
     * Previous remote player state. handlePlayerState uses it so that play() is sent only when
     * BUFFERING is first entered.
     */
    private int lastPlayerState = MediaStatus.PLAYER_STATE_IDLE;

    /**
     * The CastContext arrives asynchronously. Only then is the session listener registered and any
     * already-connected session picked up. Until it arrives, or if it fails, castSession stays
     * null and the public calls find no remote client.
     */
    public CastPlayer(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
        CastContext.getSharedInstance(context, executor).addOnSuccessListener(castContext -> {
            this.castContext = castContext;
            this.attachSession();
        }).addOnFailureListener(e -> {
        });
    }

    /**
     * Returns the URL at itemIndex and advances the index, or returns null once the URLs run out.
     * Example: with urls [a, b], successive calls return a, b, then null.
     */
    @Nullable
    private String nextStreamUrl() {
        if (mediaItem == null || mediaItem.urls == null || itemIndex >= mediaItem.urls.length) {
            return null;
        }
        String url = mediaItem.urls[itemIndex];
        itemIndex++;
        return url;
    }

    /**
     * Started and Resumed events go to onSessionConnected. Ended, StartFailed and ResumeFailed
     * reset the player through endSession. Suspended only clears sessionActive, so isConnected
     * reads false while the session may still resume.
     */
    private final SessionManagerListener<CastSession> sessionManagerListener = new SessionManagerListener<CastSession>() {
        private void connect(CastSession castSession, String from) {
            onSessionConnected(castSession, from);
        }

        // Dispatches status 1 so the listener hears onStop, then sets status 0 so later checks see
        // no status. It removes the volume listener and calls detachSession, which also removes
        // this manager listener.
        private void endSession(String from) {
            sessionActive = false;
            mediaItem = null;
            itemIndex = 0;
            playerStatus = 1;
            dispatchState();
            playerStatus = 0;
            if (castSession != null) {
                if (castListener != null) {
                    castSession.removeCastListener(castListener);
                    castListener = null;
                }
            }
            detachSession();
            // detachSession has just removed this listener. Adding it back keeps later session
            // starts reaching the player.
            if (castContext != null) {
                castContext.getSessionManager().addSessionManagerListener(this, CastSession.class);
            }
            if (sessionListener != null) {
                sessionListener.onSessionClosed();
            }
        }

        @Override
        public void onSessionEnded(@NonNull CastSession session, int error) {
            endSession("onSessionEnded");
        }

        @Override
        public void onSessionEnding(@NonNull CastSession session) { /* Ignore */ }

        @Override
        public void onSessionResumeFailed(@NonNull CastSession session, int error) {
            endSession("onSessionResumeFailed");
        }

        @Override
        public void onSessionResumed(@NonNull CastSession session, boolean wasSuspended) {
            connect(session, "onSessionResumed");
        }

        @Override
        public void onSessionResuming(@NonNull CastSession session, @NonNull String sessionId) { /* Ignore */ }

        @Override
        public void onSessionStartFailed(@NonNull CastSession session, int error) {
            endSession("onSessionStartFailed");
        }

        @Override
        public void onSessionStarted(@NonNull CastSession session, @NonNull String sessionId) {
            connect(session, "onSessionStarted");
        }

        @Override
        public void onSessionStarting(@NonNull CastSession session) { /* Ignore */ }

        @Override
        public void onSessionSuspended(@NonNull CastSession session, int reason) {
            sessionActive = false;
        }
    };

    //region Dispatchers

    private void onSessionConnected(CastSession castSession, String from) {
        // Handles a started or resumed session. The volume listener is removed from the old
        // session first, because a fresh one is added below.
        if (this.castSession != null && this.castListener != null) {
            this.castSession.removeCastListener(this.castListener);
            this.castListener = null;
        }
        // Switching to a different session detaches from the old one, then reattaches.
        // attachSession does not re-enter this method because castSession is already set.
        if (this.castSession != null && castSession != this.castSession) {
            detachSession();
            this.castSession = castSession;
            attachSession();
        } else {
            this.castSession = castSession;
        }

        // Clears the item and URL index; the receiver's customData may restore the item just
        // below.
        sessionActive = true;
        mediaItem = null;
        itemIndex = 0;

        if (this.castSession != null) {
            // A new listener is added on every connect, replacing the previous one.
            this.castListener = new Cast.Listener() {
                @Override
                public void onVolumeChanged() {
                    updateVolume();
                }
            };
            this.castSession.addCastListener(this.castListener);
        }

        RemoteMediaClient remoteClient = getRemoteClient();
        if (remoteClient != null) {
            // loadUrl stores mediaItem.toJson() as customData, so reading it back lets a resumed
            // session recover the current item's URLs and title.
            if (remoteClient.getMediaInfo() != null && remoteClient.getMediaInfo().getCustomData() != null) {
                JSONObject jsonObject = remoteClient.getMediaInfo().getCustomData();
                mediaItem = MediaItem.fromJson(jsonObject);
                // getBoolean throws if the value is not a boolean. That is ignored, and
                // stoppedByUser keeps its previous value.
                try {
                    if (jsonObject.has("is_cast_stop") && jsonObject.getBoolean("is_cast_stop")) {
                        stoppedByUser = true;
                    }
                } catch (Exception ignore) {
                }
            }

            // Syncs volume and player state with the receiver and registers the media callback
            // that delivers later status updates.
            updateVolume();
            handlePlayerState(remoteClient);
            registerMediaCallback(remoteClient);
        }

        if (sessionListener != null) {
            sessionListener.onSessionOpened();
        }
    }

    /**
     * Builds Cast metadata from the item and loads its first URL. It ends with dispatchState,
     * which reports status 4 if a load started or 5 if there was no connected session or no URL.
     */
    private void playMediaItem(MediaItem mediaItem) {
        if (castSession != null && castSession.isConnected()) {
            playRequested = false;
            playerStatus = 4;

            this.mediaItem = mediaItem;
            this.itemIndex = 0;

            mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, this.mediaItem.title);
            mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, this.mediaItem.subtitle);
            mediaMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, this.mediaItem.artist);
            if (mediaItem.logo != null) {
                // The logo string goes in as an already-encoded path, so the resulting Uri's
                // string is the logo text as given.
                mediaMetadata.addImage(new WebImage(new Uri.Builder().encodedPath(mediaItem.logo).build()));
            }

            String streamUrl = nextStreamUrl();
            if (streamUrl != null) {
                // onStart fires only when a URL exists to load.
                if (this.playbackListener != null) {
                    this.playbackListener.onStart();
                }
                this.loadUrl(streamUrl);
            } else {
                playerStatus = 5;
            }

        } else {
            playerStatus = 5;
        }
        dispatchState();
    }

    /**
     * Builds a non-live item from the station and URLs stored by load. Because it is not live, its
     * end does not chain further. It returns false when load has not supplied them, and callers
     * turn that into error status 5.
     */
    private boolean playStation() {
        if (station == null || streamUrls == null) return false;

        MediaItem mediaItem = new MediaItem.Builder()
                .addUrls(streamUrls.toArray(new String[0]))
                .setLogo(station.logo_large)
                .setTitle(station.name)
                .setSubtitle(appContext.getResources().getString(R.string.app_name_main))
                .setArtist(appContext.getResources().getString(R.string.app_name_main))
                .setUri(station.uri)
                .setLive(false)
                .build();

        playMediaItem(mediaItem);
        return true;
    }

    /**
     * Sends one URL to the receiver as a live audio/mpeg stream with autoplay. If the load fails,
     * a live (pre-roll) item falls back to the station streams; any other item retries with its
     * next URL, recursively. If it succeeds, play() is sent and status 2 is dispatched.
     */
    private void loadUrl(@NonNull String url) {
        if (castSession != null && castSession.isConnected()) {
            playerStatus = 4;

            MediaInfo mediaInfo = new MediaInfo.Builder(url)
                    .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                    .setContentType("audio/mpeg")
                    .setMetadata(mediaMetadata)
                    .setCustomData(mediaItem.toJson())
                    .build();

            // Cancels any earlier load so its result callback sees isCanceled and does nothing.
            if (pendingLoad != null && !pendingLoad.isCanceled()) {
                this.pendingLoad.cancel();
            }

            RemoteMediaClient remoteClient = getRemoteClient();

            if (remoteClient == null) return;

            registerMediaCallback(remoteClient);

            PendingResult<RemoteMediaClient.MediaChannelResult> loadResult = remoteClient.load(mediaInfo, new MediaLoadOptions.Builder().setAutoplay(true).build());
            loadResult.setResultCallback(loadingResult -> {
                Status status = loadingResult.getStatus();

                // Canceled results come from loads superseded by a newer loadUrl or by stop(), and
                // are ignored.
                if (!status.isCanceled()) {

                    if (!status.isSuccess()) {
                        // Example with station URLs [a, b]: a fails, so b is loaded; if b also
                        // fails, nextStreamUrl returns null and status 5 triggers onError and
                        // reportStop("error"). A failed pre-roll instead switches straight to
                        // playStation.
                        if (mediaItem != null && mediaItem.live) {
                            if (!playStation()) {
                                playerStatus = 5;
                                dispatchState();
                            }
                        } else {
                            String streamUrl = nextStreamUrl();
                            if (streamUrl != null) {
                                loadUrl(streamUrl);
                            } else {
                                playerStatus = 5;
                                dispatchState();
                            }
                        }
                    } else {
                        RemoteMediaClient currentClient = getRemoteClient();
                        if (currentClient != null) {
                            // playRequested stops the BUFFERING status that follows from sending a
                            // second play(). requestStatus asks the receiver for fresh status,
                            // which arrives through onStatusUpdated.
                            playRequested = true;
                            currentClient.play();
                            playerStatus = 2;
                            dispatchState();
                            currentClient.requestStatus();
                        }
                    }
                }
            });
            this.pendingLoad = loadResult;

        } else {
            playerStatus = 5;
            dispatchState();
        }
    }

    /**
     * Holding stateLock lets only one caller consume playbackInfo; later calls return at once
     * until load creates a new one. Duration is in whole seconds, so a play started 90,500 ms
     * earlier reports 90. The API request and analytics run on a newly created single-thread
     * executor, off the caller's thread.
     */
    private void reportStop(@Nullable String source, @Nullable Integer errorCode) {
        synchronized (stateLock) {
            if (playbackInfo == null) {
                return;
            }
            playbackInfo.source = source;
            String stoppedFrom = playbackInfo.startSource;
            long playDuration = (System.currentTimeMillis() - playbackInfo.startTime) / 1000L;

            PlaybackInfo stopInfo = (PlaybackInfo) playbackInfo.clone();
            playbackInfo = null;

            ThreadUtils.createSingleExecutor("Cast Player Stop Task").execute(() -> {
                long startPlayStop = stopInfo.startTime;
                String stationUri = null;
                if (stopInfo.station != null) {
                    stationUri = stopInfo.station.uri;
                }
                // Precedence is the explicit source, then the start source recorded by load, then
                // "Unknown". Example: reportStop(null, null) after load(..., "search") uses
                // "search".
                String stationSource = source != null ? source : stoppedFrom != null ? stoppedFrom : "Unknown";

                //#> Report Log and API
                if (stationUri != null) {
                    // A station with an empty URI is logged as a warning instead of being
                    // reported.
                    if (TextUtils.isEmpty(stationUri)) {
                        Logger.log("source=" + source + ", startSource=" + stoppedFrom + ", userPlayTime=" + playDuration);
                        Logger.logError(new RuntimeException("Empty URI on stop"), Severity.WARNING);
                    } else {
                        // Local stations skip the API request but still send the "Station Played"
                        // analytics event below.
                        if (!StationUri.isLocal(stationUri)) {
                            RadioApi.with(appContext).getStationStop(
                                            StationUri.normalize(stationUri),
                                            new StationStopRequest.Builder()
                                                    .setStationId(stopInfo.startTime)
                                                    .setStationName(stationSource)
                                                    .setUserPlayTime(playDuration)
                                                    .setPosition(-1L)
                                                    .setStopCode(errorCode)
                                                    .build()
                                    );
                        }
                        if (stopInfo.station != null) {
                            Station station = stopInfo.station;

                            DurationInfo durationInfo = new DurationInfo();
                            durationInfo.duration = playDuration;

                            app.log.Logger.dispatchMessage(
                                    new AnalyticsEvent("Station Played")
                                            .putProperty("Station", station)
                                            .putProperty("Duration", durationInfo)
                                            .putProperty("Source", stationSource)
                            );
                        }
                    }
                }

            });

        }
    }

    /**
     * Sets status 3, records the start time and replaces any earlier timer. Every 500 ms, as long
     * as playerStatus stays 3, the task reports getPlaybackPosition; once the status changes, the
     * task stops itself. After scheduling, it calls onEnded, the same callback dispatchState sends
     * for status 3.
     */
    private synchronized void startProgressTimer() {
        playerStatus = 3;
        positionStartTime = SystemClock.elapsedRealtime();

        if (progressTimer != null) {
            progressTimer.cancel();
        }

        final Timer timer = new Timer();
        progressTimer = timer;

        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                if (playerStatus == 3) {
                    if (playbackListener != null) {
                        playbackListener.onPosition(getPlaybackPosition());
                    }
                } else {
                    // Locks the instance so the comparison with progressTimer cannot race with
                    // start or stop. A timer that has already been replaced only cancels itself
                    // and leaves the newer one running.
                    synchronized (CastPlayer.this) {
                        if (progressTimer == timer) {
                            stopProgressTimer();
                        } else {
                            timer.cancel();
                        }
                    }
                }
            }
        }, 500, 500);

        if (playbackListener != null) {
            playbackListener.onEnded();
        }
    }

    /**
     * Zeroing positionStartTime makes getPlaybackPosition return 0 until the next start.
     */
    private synchronized void stopProgressTimer() {
        positionStartTime = 0;

        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = null;
    }

    private Cast.Listener castListener;

    //endregion

    //region Helpers

    private synchronized void attachSession() {
        // Needs a non-null castContext. It adopts a session that was already connected before this
        // player existed, and re-registers an existing media callback along with the current
        // state.
        castContext
                .getSessionManager()
                .addSessionManagerListener(this.sessionManagerListener, CastSession.class);

        CastSession currentCastSession = castContext.getSessionManager().getCurrentCastSession();

        if (currentCastSession != null && this.castSession == null && currentCastSession.isConnected()) {
            onSessionConnected(currentCastSession, "onActivityStart");
        }

        if (mediaCallback != null) {
            RemoteMediaClient remoteClient = getRemoteClient();
            if (remoteClient != null) {
                remoteClient.registerCallback(mediaCallback);
                handlePlayerState(remoteClient);
            }
        }
    }

    /**
     * Unregistration errors are logged as warnings. mediaCallback is cleared only when a remote
     * client was available; otherwise it is kept so attachSession can register it again.
     */
    private synchronized void detachSession() {

        if (mediaCallback != null) {
            RemoteMediaClient remoteClient = getRemoteClient();
            if (remoteClient != null) {
                try {
                    remoteClient.unregisterCallback(mediaCallback);
                } catch (Exception e) {
                    Logger.logError(e, Severity.WARNING);
                }
                mediaCallback = null;
            }
        }

        if (castContext != null) {
            try {
                castContext
                        .getSessionManager()
                        .removeSessionManagerListener(this.sessionManagerListener, CastSession.class);
            } catch (Exception e) {
                Logger.logError(e, Severity.WARNING);
            }
        }
    }

    /**
     * Creates the callback only once. onStatusUpdated routes every receiver status change into
     * handlePlayerState.
     */
    private void registerMediaCallback(@NonNull RemoteMediaClient remoteClient) {
        if (mediaCallback == null) {
            mediaCallback = new RemoteMediaClient.Callback() {
                @Override
                public void onMetadataUpdated() {
                    super.onMetadataUpdated();

                    RemoteMediaClient remoteClient = getRemoteClient();
                    if (remoteClient != null) {
                        MediaInfo mediaInfo = remoteClient.getMediaInfo();
                        if (mediaInfo != null && mediaInfo.getCustomData() != null) {
                            MediaItem mediaItem = MediaItem.fromJson(mediaInfo.getCustomData());
                            if (mediaItem != null && CastPlayer.this.mediaItem != null) {
                                TextUtils.equals(mediaItem.uri, CastPlayer.this.mediaItem.uri);
                            }
                        }
                    }

                }

                @Override
                public void onStatusUpdated() {
                    super.onStatusUpdated();

                    RemoteMediaClient remoteClient = getRemoteClient();
                    if (remoteClient != null) {
                        handlePlayerState(remoteClient);
                    }
                }
            };
            remoteClient.registerCallback(mediaCallback);
        }
    }

    /**
     * Maps the remote state onto playerStatus: PAUSED becomes 3 with the timer (unless stopped by
     * the user), PLAYING 2, BUFFERING 4, UNKNOWN 1, and IDLE 1 or a live hand-off. IDLE with
     * FINISHED or any other non-error reason returns early, so lastPlayerState is not updated and
     * state is dispatched only once.
     */
    private void handlePlayerState(@NonNull RemoteMediaClient remoteClient) {
        int playerState = remoteClient.getPlayerState();

        switch (playerState) {
            case MediaStatus.PLAYER_STATE_PAUSED:
                if (!stoppedByUser) {
                    playerStatus = 3;
                    playRequested = false;
                    startProgressTimer();
                }
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                stopProgressTimer();
                playerStatus = 2;
                playRequested = false;
                stoppedByUser = false;
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                stoppedByUser = false;
                stopProgressTimer();
                // Example: a switch from IDLE to BUFFERING with playRequested false sends play();
                // a repeated BUFFERING status only sets status 4.
                if (!playRequested) {
                    if (lastPlayerState != MediaStatus.PLAYER_STATE_BUFFERING) {
                        remoteClient = getRemoteClient();
                        if (remoteClient != null) {
                            remoteClient.play();
                            playerStatus = 4;
                        } else {
                            playerStatus = 4;
                        }
                    } else {
                        playerStatus = 4;
                    }
                }
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                int idleReason = remoteClient.getIdleReason();
                CastLog.logIdleReason(idleReason);
                switch (idleReason) {
                    case MediaStatus.IDLE_REASON_ERROR:
                        // The break falls through to the final dispatchState, so an error idle
                        // reports status 1 twice.
                        playerStatus = 1;
                        dispatchState();
                        stoppedByUser = false;
                        break;
                    case MediaStatus.IDLE_REASON_FINISHED:
                        // a finished item flagged live hands over to the station streams
                        if (mediaItem != null && mediaItem.live) {
                            // Stops the finished pre-roll and requests status before loading the
                            // station streams; without stored streams this becomes error status 5.
                            remoteClient.stop();
                            remoteClient.requestStatus();
                            if (!playStation()) {
                                playerStatus = 5;
                                dispatchState();
                            }
                            return;
                        }
                        playerStatus = 1;
                        dispatchState();
                        return;
                    default:
                        playerStatus = 1;
                        dispatchState();
                        return;
                }
                break;
            case MediaStatus.PLAYER_STATE_UNKNOWN:
                stopProgressTimer();
                playerStatus = 1;
                playRequested = false;
                stoppedByUser = false;
                break;
        }

        lastPlayerState = playerState;
        dispatchState();
    }

    /**
     * Status 0, which endSession restores after dispatching 1, produces no callback. Only status 5
     * also ends the stop report.
     */
    private void dispatchState() {
        switch (playerStatus) {
            case 3:
                if (playbackListener != null) {
                    playbackListener.onEnded();
                }
                break;
            case 2:
                if (playbackListener != null) {
                    playbackListener.onLoading();
                }
                break;
            case 5:
                if (playbackListener != null) {
                    playbackListener.onError(new AudioPlayerError());
                }
                reportStop("error", null);
                break;
            case 4:
                if (playbackListener != null) {
                    playbackListener.onPause();
                }
                break;
            case 1:
                if (playbackListener != null) {
                    playbackListener.onStop();
                }
                break;
        }
    }

    /**
     * Runs only while a session is active and a volume listener is set. Exceptions from getVolume
     * are swallowed.
     */
    private void updateVolume() {
        if (isConnected() && this.volumeListener != null) {
            try {
                double volume = castSession.getVolume();
                if (volumeListener != null) {
                    volumeListener.onVolumeChanged(volume);
                }
            } catch (Exception ignore) {
            }
        }
    }

    @Nullable
    private RemoteMediaClient getRemoteClient() {
        if (castSession != null) {
            return castSession.getRemoteMediaClient();
        }
        return null;
    }

    /**
     * Returns 0 when there is no session, no volume listener is set, or getVolume throws.
     */
    public double getVolume() {
        if (castSession != null && volumeListener != null) {
            try {
                return castSession.getVolume();
            } catch (Exception ignore) {
                return 0.0;
            }
        }
        return 0;
    }

    public boolean isPlaying() {
        return playerStatus == 2;
    }

    /**
     * sessionActive turns false on suspend as well as on end, so this is false while a session is
     * suspended.
     */
    public boolean isConnected() {
        return sessionActive;
    }

    /**
     * True only for status 3, which pause() and a PAUSED receiver state set, and only when no user
     * stop is in effect.
     */
    public boolean isLoading() {
        return !stoppedByUser && playerStatus == 3;
    }

    public boolean isPaused() {
        return playerStatus == 4;
    }

    //endregion

    //region Public methods

    public synchronized void pause() {
        // Sets status 3 and starts the progress timer right away, without waiting for the receiver
        // to confirm the pause.
        RemoteMediaClient remoteClient = getRemoteClient();
        if (remoteClient != null) {
            remoteClient.pause();
            startProgressTimer();
        }
    }

    public synchronized void load(@NonNull Station station,
                                  @NonNull ArrayList<StreamVariant> streams,
                                  @Nullable PlayerConfig preRollConfig,
                                  long playStartTime,
                                  @NonNull String playStartSource) {
        // Replaces any playbackInfo not yet reported, so the next reportStop describes this load.
        synchronized (stateLock) {
            playbackInfo = new PlaybackInfo();
            playbackInfo.startTime = playStartTime;
            playbackInfo.startSource = playStartSource;
            playbackInfo.station = station;
        }

        this.station = station;
        streamUrls = new ArrayList<>();
        for (StreamVariant item : streams) {
            streamUrls.add(item.url);
        }
        this.preRollConfig = preRollConfig;

        // With pre-roll enabled, the single pre-roll URL plays first as a live item; when it
        // finishes or fails to load, playStation switches to the station streams. An empty
        // pre-roll title falls back to the app name.
        if (this.preRollConfig != null && this.preRollConfig.isPreRollEnabled()) {
            String preRollSubtitle = TextUtils.isEmpty(this.preRollConfig.getPreRollTitle()) ? appContext.getResources().getString(R.string.app_name_main) : this.preRollConfig.getPreRollTitle();
            MediaItem mediaItem = new MediaItem.Builder()
                    .addUrls(this.preRollConfig.getPreRollUrl())
                    .setLogo(this.station.logo_large)
                    .setTitle(this.station.name)
                    .setSubtitle(preRollSubtitle)
                    .setArtist(preRollSubtitle)
                    .setUri(this.station.uri)
                    .setLive(true)
                    .build();
            playMediaItem(mediaItem);

        } else {
            playStation();
        }

        // Stops any timer left from an earlier pause once the new load is issued.
        this.stopProgressTimer();
    }

    public void refreshVolume() {
        updateVolume();
    }

    /**
     * Reports the stop with source "cast_release", stops the timer, and unregisters the callbacks
     * before dropping the CastContext.
     */
    public void release() {
        reportStop("cast_release", null);
        stopProgressTimer();
        detachSession();
        castContext = null;
        stoppedByUser = false;
    }

    public synchronized void play() {
        // Updates local state before the receiver reports back: onPlay, then status 2 dispatched.
        RemoteMediaClient remoteClient = getRemoteClient();
        if (remoteClient != null) {
            remoteClient.play();
            this.stopProgressTimer();
            if (playbackListener != null) {
                playbackListener.onPlay();
            }
            playerStatus = 2;
            stoppedByUser = false;
            dispatchState();
        }
    }

    public CastPlayer setPlaybackListener(PlayerListener listener) {
        playbackListener = listener;
        return this;
    }

    public CastPlayer setSessionListener(CastSessionListener listener) {
        sessionListener = listener;
        return this;
    }

    public CastPlayer setVolumeListener(VolumeListener listener) {
        volumeListener = listener;
        return this;
    }

    public void setVolume(double level) {
        if (castSession != null) {
            try {
                // Skips setVolume when the level already matches. Errors from the session are
                // ignored.
                if (level != castSession.getVolume()) {
                    castSession.setVolume(level);
                }
            } catch (Exception ignore) {
            }
        }
    }

    public synchronized void stop(@NonNull String from, String fromDetails) {
        // stoppedByUser stops a following PAUSED status from restarting the timer. A pending load
        // is canceled so its result is ignored.
        stoppedByUser = true;
        playRequested = false;
        if (pendingLoad != null && !pendingLoad.isCanceled()) {
            pendingLoad.cancel();
        }
        RemoteMediaClient remoteClient = getRemoteClient();
        if (remoteClient != null) {
            // With an active media session, the receiver is paused with customData {"is_stop":
            // true}; otherwise it is stopped. Either way, fresh status is requested afterwards.
            if (remoteClient.hasMediaSession()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("is_stop", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                remoteClient.pause(jsonObject);
            } else {
                remoteClient.stop();
            }
            remoteClient.requestStatus();
        }
        this.stopProgressTimer();
        playerStatus = 1;
        dispatchState();

        // The caller's `from` becomes the reported stop source.
        reportStop(from, null);
    }

    public long getPlaybackPosition() {
        // Elapsed milliseconds since the timer started. Example: started at 10,000 and read at
        // 12,500 gives 2,500.
        if (this.positionStartTime > 0) {
            return SystemClock.elapsedRealtime() - this.positionStartTime;
        }
        return 0;
    }

    /**
     * Station from the last load, or null before any load.
     */
    public Station getStation() {
        return station;
    }

    //endregion

}
