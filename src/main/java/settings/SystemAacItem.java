/*
 * Checkbox row for using the system AAC decoder. Its checked state is the inverse of the stored
 * "config_load_aac_decoder" flag. A toggle writes the inverted flag, rebinds sibling instances,
 * reinitialises the player and dispatches logging and analytics events.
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

class SystemAacItem extends CheckableMenuItemB {

    final AdvancedSettingsFragment2 fragment;

    SystemAacItem(AdvancedSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_advanced_use_system_aac_decoder;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public boolean isChecked() {
        // the stored flag means "load the bundled AAC decoder", so it is inverted here
        return !fragment.prefs.getBoolean("config_load_aac_decoder", true);
    }

    @Override
    public boolean isIconVisible() {
        return false;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout checkBox) {
        return (compoundButton, b) -> {
            if (fragment.isAdded()) {
                // Stores the inverse of the box: checking it writes false, and unchecking it
                // writes true.
                fragment.prefs.putBoolean("config_load_aac_decoder", !b);
                fragment.refreshSiblings();
                PlayerService.reinitBass();
                Logger.dispatchEvent(new AppInfoProperty(fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("BASS Use System AAC Decoder"));
            }
        };
    }
}
