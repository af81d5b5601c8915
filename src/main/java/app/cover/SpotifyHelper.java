/*
 * Checks for a stored Spotify token, builds a track request from stored preference values and the
 * song name, and hands it to SpotifyApi, which searches for the track and adds the match to a
 * playlist. Each outcome from SpotifyApi's callback is reposted to the main thread before it
 * reaches the caller's SpotifySearchCallback. A missing token calls onLoginRequired at once, on
 * the calling thread, and sends no request.
 */
package app.cover;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.proto.prefs.PrefKeys;
import com.hv.galsarel.proto.prefs.Prefs;

import app.model.Track;
import app.remote2.TokenData2;
import spotify.api.SpotifyApi;

/**
 * Adds a song ("author - title") to the user's Spotify playlist with the stored Spotify login;
 * without a login the caller is asked to log in first.
 */
public final class SpotifyHelper {

    /**
     * onTryReAuth from SpotifyApi is not forwarded, so in that case none of these methods is
     * called.
     */
    public interface SpotifySearchCallback {
        void onLoginRequired();

        void onError();

        void onNoResults();

        void onSuccess();
    }

    private SpotifyHelper() {
    }

    public static void addTrack(@NonNull Context context, @NonNull String trackName, @NonNull SpotifySearchCallback callback) {
        Prefs prefs = Prefs.getInstance(context);
        if (!prefs.hasSpotifyToken()) {
            callback.onLoginRequired();
            return;
        }
        SpotifyApi.TrackRequest request = new SpotifyApi.TrackRequest();
        request.uuid = prefs.getOrCreateUserUuid();
        request.userId = prefs.getString(PrefKeys.KEY_SPOTIFY_USER_ID);
        request.regenerateToken = prefs.getString(PrefKeys.KEY_SPOTIFY_REFRESH_TOKEN);
        request.country = prefs.getString(PrefKeys.KEY_SPOTIFY_COUNTRY);
        request.trackName = trackName;
        SpotifyApi.getInstance(prefs.getString(PrefKeys.KEY_SPOTIFY_TOKEN))
                .findTrackAndAddToPlaylist(context.getApplicationContext(), request, new SpotifyApi.SpotifyCallback() {
                    @Override
                    public void onSuccess(Track track) {
                        ThreadUtils.runOnMainThread(callback::onSuccess);
                    }

                    @Override
                    public void onAuthNeed() {
                        ThreadUtils.runOnMainThread(callback::onLoginRequired);
                    }

                    @Override
                    public void onNoResults() {
                        ThreadUtils.runOnMainThread(callback::onNoResults);
                    }

                    @Override
                    public void onError() {
                        ThreadUtils.runOnMainThread(callback::onError);
                    }

                    @Override
                    public void onTryReAuth(@Nullable TokenData2 tokenData) {
                    }
                });
    }
}
