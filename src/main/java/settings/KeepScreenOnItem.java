/*
 * Checkable row for keeping the screen on. It reads through the prefs getter and writes the
 * boolean under player_keep_screen_on. The write happens on every toggle, while the sibling
 * refresh and the app-info and analytics dispatch wait until the fragment is attached to an
 * activity.
 */
package settings;

import android.widget.CompoundButton;

import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.translations.R;

import app.log.Logger;
import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import app.contextmenu.item.CheckableMenuItemB;

class KeepScreenOnItem extends CheckableMenuItemB {

    final UserSettingsFragment2 fragment;

    KeepScreenOnItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_keep_screen_on;
    }

    @Override
    public boolean isChecked() {
        return this.fragment.prefs.isPlayerKeepScreenOn();
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout item) {
        return (buttonView, isChecked) -> {
            // Stored before the attach check, so a toggle that lands while the fragment is
            // detached is still kept.
            fragment.prefs.putBoolean("player_keep_screen_on", isChecked);
            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                fragment.notifyOtherSettings();
                Logger.dispatchEvent(new AppInfoProperty(this.fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("Keep Screen On"));
            }
        };
    }

    @Override
    public String getSubtitle() {
        return this.fragment.getResources().getString(R.string.settings_keep_screen_on_desc);
    }
}
