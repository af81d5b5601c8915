/*
 * Help row on the battery screen. A tap opens an external help page through VariousHelper.openUrl,
 * and the summary comes from a string resource read through the owning fragment.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;
import app.cover.VariousHelper;

class DontKillHelpItem extends MenuItemType7 {

    final BatterySettingsFragment fragment;

    DontKillHelpItem(final BatterySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.settings_help_dont_kill;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // The page opens only while the fragment has an activity; a tap after detach does
            // nothing.
            if (fragment.getActivity() != null) {
                VariousHelper.openUrl(fragment.getActivity(), "https://redirect.app.example/dontkillmyapp");
            }
        };
    }

    @Override
    public String getSummary() {
        // The string is resolved through the fragment, so the fragment must be attached when this
        // is called.
        return fragment.getResources().getString(R.string.settings_help_dont_kill_desc);
    }

}
