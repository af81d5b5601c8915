/*
 * Reports the outcome of adding a favourite song to Spotify. A login request goes to the
 * fragment's SpotifyAuthHost when one is attached, while no results, error and success each show a
 * short toast through the stored context.
 */
package app.fragments2;

import android.content.Context;

import com.hv.galsarel.translations.R;

import app.cover.SpotifyHelper;
import app.cover.ToastUtils;

class SpotifyAddCallback implements SpotifyHelper.SpotifySearchCallback {

    final FavouriteSongsFragment fragment;
    final Context context;

    SpotifyAddCallback(FavouriteSongsFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onLoginRequired() {
        // The host is null after onDetach or when the activity lacks the interface, and then login
        // is skipped.
        if (fragment.spotifyAuthHost != null) {
            fragment.spotifyAuthHost.startSpotifyLogin();
        }
    }

    @Override
    public void onNoResults() {
        ToastUtils.showShortToast(context, R.string.fav_songs_toast_no_results_in_spotify);
    }

    @Override
    public void onError() {
        ToastUtils.showShortToast(context, R.string.fav_songs_toast_spotify_add_error);
    }

    @Override
    public void onSuccess() {
        ToastUtils.showShortToast(context, R.string.fav_songs_toast_added_to_spotify);
    }
}
