/*
 * Detailed settings row for the Spotify account, with fixed item id 10000008 that
 * onSpotifyLoggedIn uses to find it. A non-empty token marks the account as linked and shows the
 * stored user id as the footer. The action clears the four stored Spotify strings and refreshes
 * the lists and, when present, the host's player state. A row tap while unlinked runs the consent
 * gate and starts the login through the host's SpotifyAuthHost.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.log.Logger;
import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import helpers.ConsentHelper;
import app.contextmenu.item.DetailedItem;

/**
 * Spotify integration row. Tapping the action logs out; tapping the row starts the login. An
 * empty token string means logged out.
 */
class SpotifyItem extends DetailedItem {

    final UserSettingsFragment2 fragment;

    SpotifyItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public Long getItemId() {
        return 10000008L;
    }

    @Override
    public String getTitle() {
        return this.fragment.getResources().getString(R.string.settings_integration_spotify_info);
    }

    @Override
    public String getSubtitle() {
        return this.fragment.getResources().getString(R.string.settings_integration_spotify);
    }

    @Override
    public String getFooter() {
        // The user id shows only when a token exists; an id left behind without a token is not
        // shown.
        if (this.fragment.prefs.getStringOrDefault("spotify_token", "").length() > 0) {
            return this.fragment.prefs.getStringOrDefault("spotify_user_id", "");
        }
        return super.getFooter();
    }

    @Override
    public View.OnClickListener getActionListener() {
        return v -> {
            // Empty strings, not null, are stored, which matches the empty-token test used by the
            // footer and the row tap.
            this.fragment.prefs.putString("spotify_country", "");
            this.fragment.prefs.putString("spotify_token", "");
            this.fragment.prefs.putString("spotify_user_id", "");
            this.fragment.prefs.putString("spotify_refresh_token", "");
            Logger.logMessage("Spotify Logout");

            this.fragment.recyclerView.getAdapter().notifyDataSetChanged();
            this.fragment.notifyOtherSettings();

            // lastFmHelper is the host resolved as ResultListener, or null when the host does not
            // provide it.
            if (this.fragment.lastFmHelper != null) {
                this.fragment.lastFmHelper.refreshPlayerState();
            }
            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                Logger.dispatchEvent(new AppInfoProperty(this.fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("Spotify Logout"));
            }
        };
    }

    @Override
    public View.OnClickListener getRowClickListener() {
        return v -> {
            if (this.fragment.prefs.getStringOrDefault("spotify_token", "").length() == 0 && this.fragment.isAdded() && this.fragment.getActivity() != null) {
                ConsentHelper.runAfterConsent(this.fragment.getActivity(), activity -> {
                    if (this.fragment.spotifyHelper != null && this.fragment.isAdded()) {
                        // Shown before the login starts; the fragment hides it again, for example
                        // in onSpotifyLoggedIn or onResume.
                        if (this.fragment.loadingMenuItem != null) {
                            this.fragment.loadingMenuItem.setVisible(true);
                        }
                        this.fragment.spotifyHelper.startSpotifyLogin();
                    }
                });
            }
        };
    }
}
