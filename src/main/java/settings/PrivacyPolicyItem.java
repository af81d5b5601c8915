/*
 * Settings row that opens the privacy policy web page through VariousHelper.openUrl with the
 * fragment's activity. Taps while the fragment is detached or has no activity are ignored.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.cover.VariousHelper;
import app.contextmenu.item.MenuItemType7;

class PrivacyPolicyItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    PrivacyPolicyItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_privacy_policy;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                VariousHelper.openUrl(this.fragment.getActivity(), "https://redirect.radioapp.example/privacy");
            }
        };
    }
}
