/*
 * A plain menu row describing the paid option, using the same title and description strings as
 * PersonalizationPremiumItem, with the description shown as a summary. It is enabled only while
 * the fragment's consentEnabled flag is true. A tap asks an ActivityBilling host to open the
 * purchase screen tagged "privacy_settings"; any other host ignores it.
 */
package settings;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;

class PremiumInfoItem extends MenuItemType7 {

    final PrivacySettingsFragment fragment;

    PremiumInfoItem(final PrivacySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    public boolean isActionable() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_personalization_or_premium_premium_title;
    }

    @Override
    public boolean isEnabled() {
        return fragment.consentEnabled;
    }

    @Override
    public String getSummary() {
        return fragment.getString(R.string.settings_personalization_or_premium_premium_desc);
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            FragmentActivity activity = fragment.getActivity();
            if (activity instanceof ActivityBilling) {
                ((ActivityBilling) activity).openPurchase("privacy_settings");
            }
        };
    }
}
