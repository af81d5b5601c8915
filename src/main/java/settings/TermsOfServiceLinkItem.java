/*
 * A terms-of-service row for the consent-manager layout, with its visibility left to
 * MenuItemType7. Like TermsOfServiceItem, a tap opens the terms web address through
 * VariousHelper.openUrl. The attachment check drops taps that arrive after the fragment leaves its
 * activity.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.cover.VariousHelper;

import app.contextmenu.item.MenuItemType7;

class TermsOfServiceLinkItem extends MenuItemType7 {

    final PrivacySettingsFragment fragment;

    TermsOfServiceLinkItem(final PrivacySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_terms_of_service;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (!fragment.isAdded() || fragment.getActivity() == null) {
                return;
            }
            VariousHelper.openUrl(fragment.getActivity(), "https://redirect.radioapp.example/terms");
        };
    }
}
