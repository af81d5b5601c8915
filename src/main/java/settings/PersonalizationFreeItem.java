/*
 * A row offering the free personalized option, whose button restarts the consent flow through the
 * consent manager. The button is enabled only while the fragment's shared consentEnabled flag is
 * true. A tap clears that flag and rebuilds the list, so the row cannot start a second flow. It
 * then attaches the activity, initializes the manager and shows the consent form. When the form
 * closes, the flag is restored and the list rebuilt; with consent the host activity finishes, and
 * without it a toast explains that no personalization applies.
 */
package settings;

import android.app.Activity;
import android.view.View;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.translations.R;

import app.cover.ToastUtils;

import app.contextmenu.item.MenuItemType42;

class PersonalizationFreeItem extends MenuItemType42 {

    final PrivacySettingsFragment fragment;

    PersonalizationFreeItem(final PrivacySettingsFragment fragment) {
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
        return R.string.settings_personalization_or_premium_free_title;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.settings_personalization_or_premium_free_desc;
    }

    @Override
    public int getButtonTextRes() {
        return R.string.rio_max_activate;
    }

    @Override
    public boolean isButtonEnabled() {
        return fragment.consentEnabled;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            final GalsarelApp app = fragment.getGalsarelApp();
            if (!fragment.isAdded() || fragment.getActivity() == null || app == null) {
                return;
            }

            // Cleared before the asynchronous flow starts; the form callback and the fragment's
            // onResume both set it back to true.
            fragment.consentEnabled = false;
            fragment.rebuildList();

            app.getConsentManager().attachActivity(fragment.getActivity());
            app.getConsentManager().initialize(() -> {
                app.getConsentManager().showConsentForm(fragment.getActivity(), () -> {
                    fragment.consentEnabled = true;
                    fragment.rebuildList();
                    if (app.getConsentManager().hasConsent()) {
                        final Activity activity = fragment.getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    } else {
                        ToastUtils.showToast(app, R.string.toast_no_personalization, false);
                    }
                });
            }, () -> {
                // An initialization failure only shows an error toast, and consentEnabled stays
                // false until the fragment resumes.
                ToastUtils.showToast(app, R.string.user_choices_error_cmp_init, false);
            }, "UserPrivacy.onClick");
        };
    }
}
