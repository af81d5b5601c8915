/*
 * Checkable row for whether the player may use cellular data, stored under
 * player_use_cellular_data. Unlike most toggles here, the default is true, so the row shows
 * checked when nothing has been stored. The write happens on every toggle, while sibling refresh
 * and logging happen only while the fragment is attached.
 */
package settings;

import android.widget.CompoundButton;

import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.translations.R;

import app.log.Logger;
import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import app.contextmenu.item.CheckableMenuItemB;

class CellularDataItem extends CheckableMenuItemB {

    final UserSettingsFragment2 fragment;

    CellularDataItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_use_cellular_data;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isChecked() {
        return this.fragment.prefs.getBoolean("player_use_cellular_data", true);
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout item) {
        return (buttonView, isChecked) -> {
            this.fragment.prefs.putBoolean("player_use_cellular_data", isChecked);
            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                this.fragment.notifyOtherSettings();
                Logger.dispatchEvent(new AppInfoProperty(this.fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("Cellular Data"));
            }
        };
    }

    @Override
    public String getSubtitle() {
        // Returns no subtitle text, unlike the other toggles, which read a description string.
        return null;
    }
}
