/*
 * A row pointing to the paid alternative. Its button is enabled only while the fragment's
 * consentEnabled flag is true, and it asks the host activity to open the purchase screen with the
 * source tag "privacy_settings". It shares its title and description with PremiumInfoItem, but its
 * button uses the more-info label.
 */
package settings;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType42;

class PersonalizationPremiumItem extends MenuItemType42 {

    final PrivacySettingsFragment fragment;

    PersonalizationPremiumItem(final PrivacySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_personalization_or_premium_premium_title;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.settings_personalization_or_premium_premium_desc;
    }

    @Override
    public int getButtonTextRes() {
        return R.string.settings_personalization_more_info;
    }

    @Override
    public boolean isButtonEnabled() {
        return fragment.consentEnabled;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            FragmentActivity activity = fragment.getActivity();
            // Hosts that do not implement ActivityBilling ignore the tap, and so does a null
            // activity after detachment, since instanceof is false for null.
            if (activity instanceof ActivityBilling) {
                ((ActivityBilling) activity).openPurchase("privacy_settings");
            }
        };
    }
}
