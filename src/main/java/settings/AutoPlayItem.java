/*
 * Checkable row for the auto-play-on-start preference, stored under player_auto_play_on_start with
 * a false default. A toggle writes the value first. Only when the fragment is attached does it
 * refresh sibling settings fragments and log, so a toggle made while detached is stored but not
 * broadcast.
 */
package settings;

import android.widget.CompoundButton;

import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.translations.R;

import app.log.Logger;
import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import app.contextmenu.item.CheckableMenuItemB;

class AutoPlayItem extends CheckableMenuItemB {

    final UserSettingsFragment2 fragment;

    AutoPlayItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_auto_play_on_start;
    }

    @Override
    public boolean isChecked() {
        return this.fragment.prefs.getBoolean("player_auto_play_on_start", false);
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout item) {
        return (buttonView, isChecked) -> {
            this.fragment.prefs.putBoolean("player_auto_play_on_start", isChecked);

            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                this.fragment.notifyOtherSettings();
                // Reads the value back through the prefs getter rather than using isChecked, so
                // the logged On or Off is what the prefs report after the write.
                Logger.logEvent("Autoplay On Start", this.fragment.prefs.isPlayerAutoPlayOnStart() ? "On" : "Off");
                Logger.dispatchEvent(new AppInfoProperty(this.fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("Autoplay On Start"));
            }
        };
    }

    @Override
    public String getSubtitle() {
        return this.fragment.getResources().getString(R.string.settings_auto_play_on_start_desc);
    }
}
