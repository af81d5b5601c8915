/*
 * Turns media-session commands from controllers, media buttons and sendCustomAction into player,
 * queue and favourite operations on the owning AppMediaSession. Each handler first calls the base
 * implementation, then returns early once the session is released. Every handler except
 * play-from-search and play-from-URI also asks the shared ActionDelayGate whether its key is
 * blocked. Playback starts go through the service's start intent or
 * ServiceUtil.startPlayerForeground, with a source string naming the trigger. Session fields are
 * read directly, so these handlers rely on attach having set player, context and queue manager.
 */
package app.notification;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import app.cover.StringUtils;

import app.player3.ServiceUtil;
import app.player3.StationStartParams;
import app.player3.TrackTitle;

import app.storage.Station;
import app.storage.StationRepository;

class MediaCallback extends MediaSessionCompat.Callback {

    /**
     * Owning session. Its fields are read afresh on each command, so changes made after attach are
     * seen.
     */
    final AppMediaSession session;

    MediaCallback(final AppMediaSession session) {
        super();
        this.session = session;
    }

    @Override
    public void onCustomAction(final String action, final Bundle extras) {
        super.onCustomAction(action, extras);

        if (session.released) return;
        if (session.getAppCore().isBlocked("AppMediaSession.onCustomAction." + action, session.context)) {
            return;
        }
        // Beyond the release and gate checks, nothing runs until the terms are accepted. An
        // unknown action string matches no case and is ignored.
        if (!session.getPrefs().isTermsAccepted()) return;

        switch (action) {
            case "com.hv.galsarel.auto.action.STOP":
                session.player.stopPlayback("ms_stop");
                break;
            case "com.hv.galsarel.auto.action.RANDOM":
                // A random station is played only when the player grants the entitlement, starting
                // from the current or last station.
                if (session.player.checkEntitlement("ms")) {
                    session.queueManager.playRandom(session.context, session.getPlayerController().getStationOrLast());
                }
                break;
            case "com.hv.galsarel.auto.action.FAV":
                if (session.station != null) {
                    // The repository is created lazily and stored on the session, where
                    // play-from-media-id shares it.
                    if (session.favoriteActions == null) {
                        session.favoriteActions = new StationRepository();
                        session.favoriteActions.setContext(session.context);
                    }
                    session.favoriteActions.changeFavStatus(session.station, "ACTION_FAV", null, "ms");
                }
                break;
            case "com.hv.galsarel.auto.action.FAV_SONG":
                TrackTitle trackTitle = session.getPlayerController().getCurrentMetadata();
                // Needs both artist and title of the current track; if either is missing, nothing
                // happens.
                if (trackTitle != null && trackTitle.getArtist() != null && trackTitle.getTitle() != null) {
                    session.getMetaSettings().updateFavStatus(trackTitle.getArtist(), trackTitle.getTitle(), null);
                }

                break;
            case "com.hv.galsarel.auto.action.PAUSE":
                session.getPlayerController().pausePlayback();
                break;
            case "com.hv.galsarel.auto.action.REWIND":
                session.getPlayerController().rewind();
                break;
            case "com.hv.galsarel.auto.action.FORWARD":
                session.getPlayerController().seekForward();
                break;
            case "com.hv.galsarel.auto.action.DEV":
                break;
            case "com.hv.galsarel.auto.action.DEV2":
                break;
            case "com.hv.galsarel.auto.action.SPOTIFY":
                session.player.addSpotifyTrack();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (session.released) return;
        if (session.getAppCore().isBlocked("AppMediaSession.onPause", session.context)) {
            return;
        }

        // Unlike onPlay, this uses the variant that takes two source strings.
        session.getPlayerController().executeMediaActionWithSource(2, "ms_play", "ms_pause");
    }

    @Override
    public void onPlay() {
        super.onPlay();

        if (session.released) return;
        if (session.getAppCore().isBlocked("AppMediaSession.onPlay", session.context)) {
            return;
        }

        session.getPlayerController().executeMediaAction(1, "ms_play");
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
        super.onPlayFromMediaId(mediaId, extras);

        if (session.released) return;
        if (session.getAppCore().isBlocked("AppMediaSession.onPlayFromMediaId", session.context)) {
            return;
        }

        // "station:" ids carry a JSON station after the prefix, and "galsarel:" ids are looked up
        // asynchronously. Any other id is ignored, as is any id while playback cannot start.
        if (mediaId != null && session.player.checkEntitlement("ms")) {
            if (mediaId.startsWith("station:")) {
                Station station = Station.parseFromJsonString(mediaId.substring("station:".length()));
                if (station != null) {

                    Station stationController = session.getPlayerController().getCurrentStation();
                    // Skips the restart when the requested URI is already the current station.
                    // Otherwise the station is registered in the database before playback starts.
                    if (stationController == null || !StringUtils.equalsNullSafe(station.uri, stationController.uri)) {
                        try {
                            session.player.getStationDb().assertStation(station, null, null);

                            // Marks the session connecting (code 4) with the new station before
                            // the service starts.
                            session.setState(4)
                                    .setStation(station);

                            ServiceUtil.startPlayerForeground(session.context, new StationStartParams.Builder().setSource("ms_media_id").setStation(station).build());
                            session.player.getBrowseTree().setParentMediaId(station.parentMediaId);
                        } catch (Exception e) {
                            // Any failure in these steps is logged and the command is dropped.
                            // State set before the failure stays set.
                            ServiceUtil.logImportance(e);
                        }
                    }
                }

            } else if (mediaId.startsWith("galsarel:")) {
                if (session.favoriteActions == null) {
                    session.favoriteActions = new StationRepository();
                    session.favoriteActions.setContext(session.context);
                }

                // The lookup completes in a callback, and a null station plays nothing. This path
                // neither compares with the current station nor updates the browse tree.
                session.favoriteActions.selectStationAsync(mediaId, station -> {
                    if (station != null) {
                        try {
                            session.setState(4)
                                    .setStation(station);

                            ServiceUtil.startPlayerForeground(session.context, new StationStartParams.Builder()
                                    .setSource("ms_media_id")
                                    .setStation(station)
                                    .build());
                        } catch (Exception e) {
                            ServiceUtil.logImportance(e);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPlayFromSearch(String query, Bundle extras) {
        super.onPlayFromSearch(query, extras);

        if (session.released) return;
        // Empty queries are dropped. This handler skips the delay gate and builds a start intent
        // with action 5.
        if (TextUtils.isEmpty(query)) {
            return;
        }

        try {
            session.player.handleStartIntent(new StationStartParams.Builder().setAction(5).setSearchQuery(query).setSource("ms_search").build());
        } catch (Exception e) {
            ServiceUtil.logImportance(e);
        }
    }

    @Override
    public void onPlayFromUri(Uri uri, Bundle extras) {
        super.onPlayFromUri(uri, extras);
    }

    @Override
    public void onSkipToNext() {
        super.onSkipToNext();
        if (session.released) return;

        if (session.getAppCore().isBlocked("AppMediaSession.onSkipToNext", session.context)) {
            return;
        }

        // With a queue, moves forward relative to the current or last station. Without one, it
        // asks the service for action 3.
        if (session.queueManager.hasQueue()) {
            session.queueManager.playNext(session.context, session.getPlayerController().getStationOrLast());
        } else {
            try {
                session.player.handleStartIntent(new StationStartParams.Builder().setAction(3).setSource("ms_next").build());
            } catch (Exception e) {
                ServiceUtil.logImportance(e);
            }
        }
    }

    @Override
    public void onSkipToPrevious() {
        super.onSkipToPrevious();
        if (session.released) return;

        if (session.getAppCore().isBlocked("AppMediaSession.onSkipToPrevious", session.context)) {
            return;
        }

        // With a queue, moves back relative to the current or last station. Without one, it asks
        // the service for action 2.
        if (session.queueManager.hasQueue()) {
            session.queueManager.playPrevious(session.context, session.getPlayerController().getStationOrLast());
        } else {
            try {
                session.player.handleStartIntent(new StationStartParams.Builder().setAction(2).setSource("ms_prev").build());
            } catch (Exception e) {
                ServiceUtil.logImportance(e);
            }
        }
    }

    @Override
    public void onSkipToQueueItem(long id) {
        super.onSkipToQueueItem(id);

        if (session.released) return;
        if (session.getAppCore().isBlocked("AppMediaSession.onSkipToQueueItem", session.context)) {
            return;
        }

        // The id is the uri.hashCode() assigned in updateQueue. An unmatched hash finds no station
        // and does nothing.
        Station station = session.queueManager.findByHash(id);
        if (station != null) {
            try {
                session.player.handleStartIntent(new StationStartParams.Builder()
                        .setStation(station)
                        .setAction(0)
                        .setSource("ms_queue")
                        .build());
            } catch (Exception e) {
                ServiceUtil.logImportance(e);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (session.released) return;

        if (session.getAppCore().isBlocked("AppMediaSession.onStop", session.context)) {
            return;
        }

        // Forwards stop as media action 3, tagged with a play source and a stop source.
        session.getPlayerController().executeMediaActionWithSource(3, "ms_play", "ms_stop");
    }
}
