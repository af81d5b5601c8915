/*
 * Settings row that opens the terms of service web page. It is visible only when the fragment
 * reports a purchase through isPremium, and taps while detached or without an activity are
 * ignored.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.cover.VariousHelper;
import app.contextmenu.item.MenuItemType7;

class TermsItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    TermsItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_terms_of_service;
    }

    @Override
    public boolean isVisible() {
        return this.fragment.isPremium();
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                VariousHelper.openUrl(this.fragment.getActivity(), "https://redirect.radioapp.example/terms");
            }
        };
    }
}
