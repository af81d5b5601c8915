/*
 * Checkbox row that stores the "config_use_16_bits" flag directly. Each toggle saves the flag,
 * rebinds sibling instances, reinitialises the player so the new sample format applies, and
 * dispatches logging and analytics events.
 */
package settings;

import android.widget.CompoundButton;

import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.services.PlayerService;
import com.hv.galsarel.translations.R;

import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import app.contextmenu.item.CheckableMenuItemB;
import app.log.Logger;

class Use16BitItem extends CheckableMenuItemB {

    final AdvancedSettingsFragment2 fragment;

    Use16BitItem(AdvancedSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_advanced_use_16_bits;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public boolean isChecked() {
        // An unset flag counts as true, which matches the value Restore Defaults writes.
        return fragment.prefs.getBoolean("config_use_16_bits", true);
    }

    @Override
    public boolean isIconVisible() {
        return false;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout checkBox) {
        return (compoundButton, b) -> {
            // A toggle that arrives after the fragment is detached is ignored, so nothing is saved
            // and the player is not reinitialised.
            if (fragment.isAdded()) {
                fragment.prefs.putBoolean("config_use_16_bits", b);
                fragment.refreshSiblings();
                PlayerService.reinitBass();

                Logger.dispatchEvent(new AppInfoProperty(fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("BASS Use 16-bits Sound"));
            }
        };
    }
}
