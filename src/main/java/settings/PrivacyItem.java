/*
 * Row for reviewing privacy choices. When personalized ads are already on and allowed, a tap only
 * shows a confirmation InfoDialog whose result goes to the fragment under request key
 * request_dialog_resign. The fragment's listener for that key reopens the consent form when
 * key_resign comes back false. Otherwise the tap opens the consent form straight away.
 */
package settings;

import android.view.View;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.translations.R;

import app.dialogs.InfoDialog;
import app.cover.ToastUtils;
import app.contextmenu.item.MenuItemType7;
import app.theme.ThemeHelper;

class PrivacyItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    PrivacyItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_privacy_item;
    }

    @Override
    public int getIconRes() {
        // Resolves a drawable from a theme attribute of the host activity, so the icon follows the
        // current theme.
        return ThemeHelper.getThemeResourceId(fragment.getActivity(), com.hv.galsarel.base.R.attr.theme_ic_account_check_24dp);
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            GalsarelApp app = this.fragment.getGalsarelApp();
            if (app != null) {
                Prefs prefs = Prefs.getInstance(app);
                // Ask before giving up an already accepted personalized setup
                if (prefs.isPersonalizedAds() && app.getPrivacyManager().isPersonalizationAllowed()) {
                    new InfoDialog.InfoDialogBuilder()
                            .setStyle(com.hv.galsarel.base.R.style.AppCentered_MaterialAlertDialog)
                            .setIcon(com.hv.galsarel.base.R.drawable.ic_outline_info)
                            .setTitle(R.string.settings_privacy_rio_free_dialog_title)
                            .setMessage(R.string.settings_privacy_rio_free_dialog_body)
                            .setOkButton(R.string.privacy_settings_cancel_action_title)
                            .setCancelButton(R.string.settings_privacy_rio_free_dialog_accept)
                            .setResultKey("key_resign")
                            .setRequestKey("request_dialog_resign")
                            .show(this.fragment.getParentFragmentManager(), "msg_resign");
                    // Returning here leaves the consent form to the fragment's handler for the
                    // dialog result.
                    return;
                }
                // attachActivity comes before initialize here, as in each other consent path in
                // these files.
                app.getPrivacyManager().attachActivity(this.fragment.getActivity());
                app.getPrivacyManager().initialize(() -> app.getPrivacyManager().showConsentForm(this.fragment.getActivity(), () -> {
                    // When the form closes, the flag is set and the list rebuilt. If
                    // personalization is now allowed the activity finishes; otherwise a toast says
                    // it is not.
                    this.fragment.personalizationAccepted = true;
                    this.fragment.buildItems();
                    if (!app.getPrivacyManager().isPersonalizationAllowed()) {
                        ToastUtils.showToast(app, R.string.toast_no_personalization, false);
                    } else if (this.fragment.getActivity() != null) {
                        this.fragment.getActivity().finish();
                    }
                }), () -> ToastUtils.showToast(app, R.string.user_choices_error_cmp_init, false), "UserPrivacy.onClick");
            }
        };
    }
}
