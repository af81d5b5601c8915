/*
 * A settings row that is always visible and shows the ad-providers title, a summary and a themed
 * icon; a tap opens AdProvidersListActivity from the owning PrivacySettingsFragment. The strings
 * and the icon are looked up through the fragment each time they are asked for, so the fragment
 * must be attached when the list binds.
 */
package settings;

import android.content.Intent;
import android.view.View;

import com.hv.galsarel.activities.AdProvidersListActivity;
import com.hv.galsarel.base.R;

import app.contextmenu.item.MenuItemType7;

import app.theme.ThemeHelper;

class AdProvidersItem extends MenuItemType7 {

    final PrivacySettingsFragment fragment;

    AdProvidersItem(final PrivacySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.activity_ad_providers_list_title;
    }

    @Override
    public String getSummary() {
        return fragment.getResources().getString(R.string.activity_ad_providers_list_desc);
    }

    @Override
    public int getIconRes() {
        return ThemeHelper.getThemeResourceId(fragment.getActivity(), R.attr.theme_ic_account_check_24dp);
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // Taps that arrive after the fragment is detached are dropped, because starting an
            // activity needs an attached host.
            if (!fragment.isAdded() || fragment.getActivity() == null) {
                return;
            }

            fragment.startActivity(new Intent(fragment.getActivity(), AdProvidersListActivity.class));
        };
    }
}
