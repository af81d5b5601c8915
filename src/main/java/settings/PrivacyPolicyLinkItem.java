/*
 * A privacy-policy row for the plain layout of the settings list. It is always visible, shows a
 * themed icon and opens the policy web address through VariousHelper.openUrl on tap. Taps are
 * dropped once the fragment is no longer attached to an activity.
 */
package settings;

import android.view.View;

import com.hv.galsarel.base.R;

import app.cover.VariousHelper;

import app.contextmenu.item.MenuItemType7;

import app.theme.ThemeHelper;

class PrivacyPolicyLinkItem extends MenuItemType7 {

    final PrivacySettingsFragment fragment;

    PrivacyPolicyLinkItem(final PrivacySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_privacy_policy;
    }

    @Override
    public int getIconRes() {
        return ThemeHelper.getThemeResourceId(fragment.getActivity(), R.attr.theme_ic_account_check_24dp);
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (!fragment.isAdded() || fragment.getActivity() == null) {
                return;
            }
            VariousHelper.openUrl(fragment.getActivity(), "https://redirect.radioapp.example/privacy");
        };
    }
}
