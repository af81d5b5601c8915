/*
 * Detailed settings row for the Last.fm account. The footer shows the stored user name when one is
 * saved. The action clears the session key and user name and refreshes this list and sibling
 * lists. A row tap, only while the stored user name is null, runs the consent gate and then starts
 * the login activity for request code 122, whose result makes the fragment refresh.
 */
package settings;

import android.content.Intent;
import android.view.View;

import com.hv.galsarel.activities.user.LastFmLoginActivity;
import com.hv.galsarel.translations.R;

import app.log.Logger;
import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import helpers.ConsentHelper;
import app.contextmenu.item.DetailedItem;

/**
 * Last.fm integration row. Tapping the action logs out; tapping the row starts the login. Here a
 * null user name means logged out.
 */
class LastFmItem extends DetailedItem {

    final UserSettingsFragment2 fragment;

    LastFmItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getTitle() {
        return this.fragment.getResources().getString(R.string.settings_integration_last_fm_info);
    }

    @Override
    public String getSubtitle() {
        return this.fragment.getResources().getString(R.string.settings_integration_last_fm);
    }

    @Override
    public String getFooter() {
        // With the empty-string default, the name shows only when it has at least one character;
        // otherwise the base footer is used.
        if (this.fragment.prefs.getStringOrDefault("last_fm_user", "").length() > 0) {
            return this.fragment.prefs.getStringOrDefault("last_fm_user", "");
        }
        return super.getFooter();
    }

    @Override
    public View.OnClickListener getActionListener() {
        return v -> {
            // Logout stores null, which is the value the row-click login check tests for.
            this.fragment.prefs.putString("last_fm_session_key", null);
            this.fragment.prefs.putString("last_fm_user", null);
            Logger.logMessage("LastFM Logout");
            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                // The adapter can be absent before the list is set up, so only the local refresh
                // is guarded; sibling fragments are notified separately.
                if (this.fragment.recyclerView.getAdapter() != null) {
                    this.fragment.recyclerView.getAdapter().notifyDataSetChanged();
                }

                this.fragment.notifyOtherSettings();
                Logger.dispatchEvent(new AppInfoProperty(this.fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("Last.fm Logout"));
            }
        };
    }

    @Override
    public View.OnClickListener getRowClickListener() {
        return v -> {
            if (this.fragment.prefs.getString("last_fm_user") == null && this.fragment.isAdded() && this.fragment.getActivity() != null) {
                ConsentHelper.runAfterConsent(this.fragment.getActivity(), activity -> {
                    // Checked again inside the callback, because consent can finish after the
                    // fragment has been detached.
                    if (this.fragment.isAdded()) {
                        Intent intent = new Intent(this.fragment.getActivity(), LastFmLoginActivity.class);
                        // onActivityResult answers request code 122 with refreshList(true),
                        // whatever the result code.
                        this.fragment.startActivityForResult(intent, 122);
                    }
                });
            }
        };
    }
}
