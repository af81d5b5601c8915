/*
 * Receives the result of exchanging a Spotify authorization code and stores the tokens in Prefs.
 * On a token it looks up the user profile before anything reaches the UI thread. A valid profile
 * saves its id and country, then the UI thread shows success, notifies settings fragments,
 * refreshes the player service and runs a pending track add. An invalid profile or an error clears
 * or skips the login, hides the settings loading item, calls onSpotifyAuthError and logs a failed
 * login event.
 */
package com.hv.galsarel.proto;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import api.RadioApi;

import app.storage.Station;

import app.model.Region2;

import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.services.PlayerService;
import com.hv.galsarel.translations.R;

import analytics.AnalyticsEvent;

import events.AppInfoProperty;

import settings.UserSettingsFragment2;

import spotify.api.SpotifyApi;

import app.cover.ToastUtils;

import app.log.Logger;

class SpotifyAuthCallback
        implements RadioApi.TokenListener {

    final ActivityThemed activity;
    final Context context;

    SpotifyAuthCallback(final ActivityThemed activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onError(@Nullable String errorMessage) {

        // A null or empty message is replaced with the generic auth-error text.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = this.context.getString(R.string.player_toast_spotify_auth_error);
        }

        final String message = errorMessage;
        // Toast, fragment lookup and the activity hook run on the UI thread; the analytics event
        // below is sent from the calling thread.
        this.activity.runOnUiThread(() -> {
            ToastUtils.showToast(this.context, message, false);

            for (Fragment fragment : this.activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof UserSettingsFragment2) {
                    ((UserSettingsFragment2) fragment).hideLoadingItem();
                }
            }

            this.activity.onSpotifyAuthError();
        });

        Logger.dispatchMessage(
                new AnalyticsEvent("Spotify Login")
                        .putProperty("Success", false));
    }

    @Override
    public void onRefreshToken(String refreshToken) {
        final Prefs prefs = Prefs.getInstance(this.context);
        prefs.putString("spotify_refresh_token", refreshToken);
    }

    @Override
    public void onToken(String token) {
        final Prefs prefs = Prefs.getInstance(context);
        prefs.putString("spotify_token", token);

        // The profile lookup runs on whatever thread delivered the token, before anything is
        // posted to the UI thread.
        final Region2 user = SpotifyApi.getInstance(token).me();
        if (user != null && user.isValidData()) {
            prefs.putString("spotify_user_id", user.id);
            prefs.putString("spotify_country", user.country);

            Logger.dispatchEvent(new AppInfoProperty(activity.getApplicationContext()));
            Logger.dispatchMessage(new AnalyticsEvent("Spotify Login"));

            activity.runOnUiThread(() -> {
                ToastUtils.showToast(context, R.string.player_toast_spotify_auth_success, false);
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof UserSettingsFragment2) {
                        ((UserSettingsFragment2) fragment).onSpotifyLoggedIn(user.id);
                    }
                }

                activity.refreshPlayerService();

                // Cleared before acting so the pending action runs once; nothing is added when no
                // station is current.
                if (activity.pendingSpotifyAction != null) {
                    activity.pendingSpotifyAction = null;
                    Station s = activity.getPlayerManager().getCurrentStation();
                    if (s != null) {
                        PlayerService.runOnService(PlayerService::addSpotifyTrack);
                    }
                }

            });

        } else {
            // An invalid profile resets all four Spotify values to empty strings, so no partial
            // login remains.
            prefs.putString("spotify_user_id", "");
            prefs.putString("spotify_country", "");
            prefs.putString("spotify_token", "");
            prefs.putString("spotify_refresh_token", "");

            activity.runOnUiThread(() -> {
                ToastUtils.showToast(context, R.string.player_toast_spotify_auth_error, false);
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof UserSettingsFragment2) {
                        ((UserSettingsFragment2) fragment).hideLoadingItem();
                    }
                }

                activity.onSpotifyAuthError();
            });

            Logger.dispatchMessage(new AnalyticsEvent("Spotify Login").putProperty("Success", false));
        }
    }
}
