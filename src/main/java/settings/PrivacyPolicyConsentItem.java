/*
 * A privacy-policy row for the consent-manager layout of the settings list, which opens the policy
 * web address through VariousHelper.openUrl on tap. Unlike PrivacyPolicyLinkItem, it is visible
 * only when the fragment reports consent as available. That check may lazily create the fragment's
 * BillingPrefsStore.
 */
package settings;

import android.view.View;

import com.hv.galsarel.base.R;

import app.cover.VariousHelper;

import app.contextmenu.item.MenuItemType7;

import app.theme.ThemeHelper;

class PrivacyPolicyConsentItem extends MenuItemType7 {

    final PrivacySettingsFragment fragment;

    PrivacyPolicyConsentItem(final PrivacySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isVisible() {
        return fragment.isConsentAvailable();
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
            // A tap after the fragment has lost its activity is ignored.
            if (!fragment.isAdded() || fragment.getActivity() == null) {
                return;
            }
            VariousHelper.openUrl(fragment.getActivity(), "https://redirect.radioapp.example/privacy");
        };
    }
}
