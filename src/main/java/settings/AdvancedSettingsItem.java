/*
 * Settings row whose tap launches SettingsAdvancedActivity through its static launch helper,
 * passing the owning fragment's activity.
 */
package settings;

import android.view.View;

import com.hv.galsarel.activities.settings.SettingsAdvancedActivity;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;

class AdvancedSettingsItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    AdvancedSettingsItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_advanced;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // A detached fragment has no activity to launch from, so the tap does nothing then.
            if (this.fragment.getActivity() != null) {
                SettingsAdvancedActivity.launch(this.fragment.getActivity());
            }
        };
    }
}
