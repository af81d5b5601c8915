/*
 * A row that either reopens the consent form or asks the user to confirm giving up the free
 * option. If support communication is off in Prefs, or the consent manager reports no consent, a
 * tap runs the same attach, initialize and show-form sequence as PersonalizationFreeItem, without
 * first disabling the buttons. Otherwise it shows an InfoDialog. Its answer reaches
 * PrivacySettingsFragment through the request key "request_dialog_resign" and the result key
 * "key_resign", and the fragment's listener starts the consent flow from there.
 */
package settings;

import android.view.View;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.prefs.Prefs;

import app.cover.ToastUtils;

import app.contextmenu.item.MenuItemType7;

import app.dialogs.InfoDialog;

import app.theme.ThemeHelper;

class PersonalizationResignItem extends MenuItemType7 {

    final PrivacySettingsFragment fragment;

    PersonalizationResignItem(final PrivacySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_privacy_item;
    }

    @Override
    public int getIconRes() {
        return ThemeHelper.getThemeResourceId(fragment.getActivity(), R.attr.theme_ic_account_check_24dp);
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            final GalsarelApp app = fragment.getGalsarelApp();
            if (app == null) {
                return;
            }

            // Either missing condition is enough to go straight to the consent form; the dialog
            // appears only when both hold.
            if (!Prefs.getInstance(app).checkSupportCommunication() || !app.getConsentManager().hasConsent()) {
                app.getConsentManager().attachActivity(fragment.getActivity());
                app.getConsentManager().initialize(() -> {
                    app.getConsentManager().showConsentForm(fragment.getActivity(), () -> {
                        fragment.consentEnabled = true;
                        fragment.rebuildList();
                        if (app.getConsentManager().hasConsent()) {
                            if (fragment.getActivity() != null) {
                                fragment.getActivity().finish();
                            }
                        } else {
                            ToastUtils.showToast(app, R.string.toast_no_personalization, false);
                        }
                    });
                }, () -> {
                    ToastUtils.showToast(app, R.string.user_choices_error_cmp_init, false);
                }, "UserPrivacy.onClick");
                // Returns here so the resign dialog is not also shown while the consent form is in
                // progress.
                return;
            }

            // The request and result keys must match the listener registered in
            // PrivacySettingsFragment.onCreateView, or the dialog's answer is never handled.
            new InfoDialog.InfoDialogBuilder()
                    .setStyle(R.style.AppCentered_MaterialAlertDialog)
                    .setIcon(R.drawable.ic_outline_info)
                    .setTitle(R.string.settings_privacy_rio_free_dialog_title)
                    .setMessage(R.string.settings_privacy_rio_free_dialog_body)
                    .setOkButton(R.string.privacy_settings_cancel_action_title)
                    .setCancelButton(R.string.settings_privacy_rio_free_dialog_accept)
                    .setResultKey("key_resign")
                    .setRequestKey("request_dialog_resign")
                    .show(fragment.getParentFragmentManager(), "msg_resign");
        };
    }
}
