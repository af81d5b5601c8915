/*
 * Toggle row on AaProblemsFragment whose checked state is the stored station-tags preference, read
 * through the fragment's prefs field, so that field must already be set by onAttach when the row
 * binds. Changing it updates the preference and the player's tag setting and, while attached,
 * sends app-info and analytics events.
 */
package settings;

import android.widget.CompoundButton;

import app.contextmenu.item.CheckableMenuItemA;
import app.log.Logger;

import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.translations.R;

import events.AppInfoProperty;
import analytics.AnalyticsEvent;

class StationTagsItem extends CheckableMenuItemA {

    final AaProblemsFragment fragment;

    StationTagsItem(AaProblemsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean isClickable() {
        return true;
    }

    public boolean hasAction() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_show_station_tags;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout checkableLayout) {
        return (buttonView, isChecked) -> {
            // The preference is written first, so a later rebind through isChecked shows the new
            // state even if the fragment has been detached.
            fragment.prefs.setPlayerShowStationTags(isChecked);
            // AppInfoProperty needs the activity, so events are only sent while attached; the
            // preference and the player setting update either way.
            if (fragment.isAdded() && fragment.getActivity() != null) {
                Logger.dispatchEvent(new AppInfoProperty(fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("Show Station Tags"));
            }
            fragment.getPlayerManager().setTagsEnabled(isChecked);
        };
    }

    @Override
    public boolean isChecked() {
        return fragment.prefs.isPlayerShowStationTags();
    }

    @Override
    public String getSubtitle() {
        return fragment.getResources().getString(R.string.settings_show_station_tags_desc);
    }
}
