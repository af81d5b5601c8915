/*
 * Settings row with a button that leads either to the consent flow or to the purchase screen,
 * chosen by the free flag. When free, the texts offer activation and a tap runs the privacy
 * manager's consent form. Otherwise the texts offer more info, and a tap asks a billing-capable
 * host activity to open the purchase for privacy_settings. The fragment's shared
 * personalizationAccepted flag gates the button while a consent flow runs.
 */
package settings;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.translations.R;

import app.cover.ToastUtils;
import app.contextmenu.item.MenuItemType42;

class PersonalizationItem extends MenuItemType42 {

    final UserSettingsFragment2 fragment;
    /**
     * buildItems sets this to true only when a consent window is needed and personalization is not
     * yet allowed; it picks all three texts and the tap behaviour.
     */
    final boolean free;

    PersonalizationItem(UserSettingsFragment2 fragment, boolean free) {
        this.fragment = fragment;
        this.free = free;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isButtonEnabled() {
        // Shared with PrivacyItem and the fragment's resign listener, which both set it back to
        // true and rebuild when a consent form closes.
        return this.fragment.personalizationAccepted;
    }

    @Override
    public int getTitleRes() {
        if (free) {
            return R.string.settings_personalization_or_premium_free_title;
        } else {
            return R.string.settings_personalization_or_premium_premium_title;
        }
    }

    @Override
    public int getButtonTextRes() {
        if (free) {
            return R.string.rio_max_activate;
        } else {
            return R.string.settings_personalization_more_info;
        }
    }

    @Override
    public int getDescriptionRes() {
        if (free) {
            return R.string.settings_personalization_or_premium_free_desc;
        } else {
            return R.string.settings_personalization_or_premium_premium_desc;
        }
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (free) {
                GalsarelApp app = this.fragment.getGalsarelApp();
                if (this.fragment.isAdded() && this.fragment.getActivity() != null && app != null) {
                    // Disable the button until the consent flow is done
                    this.fragment.personalizationAccepted = false;
                    // Rebuilding makes the list bind its rows again, so the button picks up the
                    // cleared flag at once.
                    this.fragment.buildItems();
                    app.getPrivacyManager().attachActivity(this.fragment.getActivity());
                    // When the form closes, the button is re-enabled and the list rebuilt. Still
                    // not personalized shows a toast; personalized closes the activity. If the
                    // form fails to start, the button is re-enabled and a toast is shown.
                    app.getPrivacyManager().initialize(() -> app.getPrivacyManager().showConsentForm(this.fragment.getActivity(), () -> {
                        this.fragment.personalizationAccepted = true;
                        this.fragment.buildItems();
                        if (!app.getPrivacyManager().isPersonalizationAllowed()) {
                            ToastUtils.showToast(app, R.string.toast_no_personalization, false);
                        } else if (this.fragment.getActivity() != null) {
                            this.fragment.getActivity().finish();
                        }
                    }), () -> {
                        this.fragment.personalizationAccepted = true;
                        this.fragment.buildItems();
                        ToastUtils.showToast(app, R.string.user_choices_error_cmp_init, false);
                    }, "UserPrivacy.onClick");
                }
            } else {
                FragmentActivity activity = this.fragment.getActivity();
                // With any other host activity type, the tap has no effect.
                if (activity instanceof ActivityBilling) {
                    ((ActivityBilling) activity).openPurchase("privacy_settings");
                }
            }
        };
    }
}
