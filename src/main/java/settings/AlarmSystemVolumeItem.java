/*
 * Checkable alarm row tied directly to the boolean preference player_alarm_use_system_volume, read
 * and written under the same key. A toggle stores the value and asks sibling settings fragments to
 * refresh. Only while the fragment is attached to an activity does it dispatch an app-info event
 * and an analytics message.
 */
package settings;

import android.widget.CompoundButton;

import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.translations.R;

import app.log.Logger;
import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import app.contextmenu.item.CheckableMenuItemB;

class AlarmSystemVolumeItem extends CheckableMenuItemB {

    final UserSettingsFragment2 fragment;

    AlarmSystemVolumeItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_alarms_use_system_volume;
    }

    @Override
    public boolean isChecked() {
        // Defaults to false, so the row starts unchecked until the user first enables it.
        return this.fragment.prefs.getBoolean("player_alarm_use_system_volume", false);
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout item) {
        return (buttonView, isChecked) -> {
            this.fragment.prefs.putBoolean("player_alarm_use_system_volume", isChecked);
            this.fragment.notifyOtherSettings();
            // AppInfoProperty is built from the activity, hence the attach check before logging.
            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                Logger.dispatchEvent(new AppInfoProperty(this.fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("Alarm Use System Volume"));
            }
        };
    }

    @Override
    public String getSubtitle() {
        return this.fragment.getResources().getString(R.string.settings_alarms_use_system_volume_desc);
    }
}
