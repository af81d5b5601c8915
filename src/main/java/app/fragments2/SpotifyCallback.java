/*
 * Turns the four outcomes of SpotifyHelper's add-track call into feedback for the user. A login
 * request goes to the fragment's spotifyAuthHost when one is set. Error, no results and success
 * each show a short toast through the stored context, which the fragment supplies as the
 * application context.
 */
package app.fragments2;

import android.content.Context;

import com.hv.galsarel.translations.R;

import app.cover.SpotifyHelper;
import app.cover.ToastUtils;

class SpotifyCallback implements SpotifyHelper.SpotifySearchCallback {

    final RecentSongsFragment fragment;
    final Context context;

    SpotifyCallback(final RecentSongsFragment fragment, final Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onLoginRequired() {
        // spotifyAuthHost is nulled in onDetach, so a login request after detach is dropped.
        if (fragment.spotifyAuthHost != null) {
            fragment.spotifyAuthHost.startSpotifyLogin();
        }
    }

    @Override
    public void onError() {
        ToastUtils.showShortToast(context, R.string.history_toast_spotify_add_error);
    }

    @Override
    public void onNoResults() {
        ToastUtils.showShortToast(context, R.string.history_toast_no_results_in_spotify);
    }

    @Override
    public void onSuccess() {
        ToastUtils.showShortToast(context, R.string.history_toast_added_to_spotify);
    }
}
