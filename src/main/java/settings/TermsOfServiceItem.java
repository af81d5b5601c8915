/*
 * A terms-of-service row for the plain layout, enabled and with its visibility left to
 * MenuItemType7. A tap opens the terms web address through VariousHelper.openUrl. Taps are ignored
 * once the fragment no longer has an attached activity.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.cover.VariousHelper;

import app.contextmenu.item.MenuItemType7;

class TermsOfServiceItem extends MenuItemType7 {

    final PrivacySettingsFragment fragment;

    TermsOfServiceItem(final PrivacySettingsFragment fragment) {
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
