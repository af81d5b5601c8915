/*
 * Always-enabled settings row whose tap hands the fragment's activity to
 * StationLinks.openSuggestStation. Taps while the fragment is detached or without an activity are
 * ignored.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;
import app.playservices.StationLinks;

class RequestStationItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    RequestStationItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_request_station;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                StationLinks.openSuggestStation(this.fragment.getActivity());
            }
        };
    }
}
