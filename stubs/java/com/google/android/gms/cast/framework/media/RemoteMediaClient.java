/*
 * Stand-in for Google Cast (play-services-cast / cast-framework), which no registry here serves.
 * Only the members the app calls. The "device" is kept in memory: a session is connected through
 * SessionManager.startSession, and the receiver takes loads, play, pause and stop as state changes
 * that its callbacks report. Nothing is sent over a network.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Commands never reach a receiver. Each one sets the player state at once and posts
 * onStatusUpdated to the main looper, and its PendingResult reports success unless cancelled. The
 * Cast library instead sends the command to the receiver and reports what the receiver answers. A
 * load with autoplay off leaves the player paused.
 */
public class RemoteMediaClient {

    public interface MediaChannelResult extends Result {
        JSONObject getCustomData();
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public boolean hasMediaSession() {
        return mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    public PendingResult<MediaChannelResult> load(MediaInfo info, MediaLoadOptions options) {
        mediaInfo = info;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        playerState = options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        handler.post(() -> {
            for (Callback c : new ArrayList<>(callbacks)) c.onMetadataUpdated();
        });
        return change(playerState);
    }

    public PendingResult<MediaChannelResult> play() {
        return change(mediaInfo != null ? MediaStatus.PLAYER_STATE_PLAYING : playerState);
    }

    public PendingResult<MediaChannelResult> pause() {
        return change(mediaInfo != null ? MediaStatus.PLAYER_STATE_PAUSED : playerState);
    }

    /**
     * customData is dropped, whereas the Cast library sends it to the receiver along with the
     * pause.
     */
    public PendingResult<MediaChannelResult> pause(JSONObject customData) {
        return pause();
    }

    public PendingResult<MediaChannelResult> stop() {
        if (mediaInfo != null) idleReason = MediaStatus.IDLE_REASON_CANCELED;
        return change(MediaStatus.PLAYER_STATE_IDLE);
    }

    public PendingResult<MediaChannelResult> requestStatus() {
        return change(playerState);
    }

    private PendingResult<MediaChannelResult> change(int state) {
        playerState = state;
        handler.post(() -> {
            for (Callback c : new ArrayList<>(callbacks)) c.onStatusUpdated();
        });
        return new Pending();
    }

    /** Succeeds on the main thread unless cancelled first. */
    private class Pending extends PendingResult<MediaChannelResult> {
        private final MediaChannelResult result = new MediaChannelResult() {
            @Override
            public JSONObject getCustomData() {
                return null;
            }

            @Override
            public Status getStatus() {
                return canceled ? new Status(CommonStatusCodes.CANCELED) : new Status(CommonStatusCodes.SUCCESS);
            }
        };
        private boolean canceled;

        @Override
        public MediaChannelResult await() {
            return result;
        }

        @Override
        public MediaChannelResult await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super MediaChannelResult> callback) {
            handler.post(() -> callback.onResult(result));
        }

        @Override
        public void setResultCallback(ResultCallback<? super MediaChannelResult> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }
}
