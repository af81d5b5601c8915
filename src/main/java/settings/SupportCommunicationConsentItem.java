/*
 * A switch row for support communication in the consent-manager layout, always visible and
 * enabled. Its checked state is read from Prefs, with the fragment's prefDefault as the fallback.
 * A flip saves the value; if the fragment's reloadOnChange is set, it then refreshes the app's
 * providers and applies consent from the stored flag. Every accepted change dispatches an app-info
 * property update and an analytics message, and logs a forced settings flush tagged for support.
 */
package settings;

import android.widget.CompoundButton;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.CheckableLinearLayout;

import app.log.Logger;

import analytics.AnalyticsEvent;
import events.AppInfoProperty;

import app.theme.ThemeHelper;

import app.contextmenu.item.CheckableMenuItemB;

class SupportCommunicationConsentItem extends CheckableMenuItemB {

    final PrivacySettingsFragment fragment;

    SupportCommunicationConsentItem(final PrivacySettingsFragment fragment) {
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
        return R.string.settings_privacy_support_communication;
    }

    @Override
    public boolean isChecked() {
        return Prefs.getInstance(fragment.getActivity()).isSupportCommunication(fragment.prefDefault);
    }

    @Override
    public int getIconRes() {
        return ThemeHelper.getThemeResourceId(fragment.getActivity(), R.attr.theme_ic_build_24dp);
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout layout) {
        return (buttonView, isChecked) -> {
            final GalsarelApp app = fragment.getGalsarelApp();
            // A change made while the fragment is detached, or with no application object, is
            // dropped entirely, including the save.
            if (!fragment.isAdded() || fragment.getActivity() == null || app == null) {
                return;
            }

            Prefs prefs = Prefs.getInstance(fragment.getActivity());
            prefs.setSupportCommunication(isChecked, true);
            if (fragment.reloadOnChange) {
                app.refreshProviders();
                // Reads the flag back from Prefs after saving, so the consent manager receives the
                // stored value.
                app.getConsentManager().applyConsent(prefs.checkSupportCommunication());
            }

            Logger.dispatchEvent(new AppInfoProperty(fragment.getActivity()));
            Logger.dispatchMessage(new AnalyticsEvent("Support Communication"));

            Logger.logEvent("App Force Flush Settings", "PRIVACY_SUPPORT");
        };
    }

    @Override
    public String getSubtitle() {
        return fragment.getResources().getString(R.string.settings_privacy_support_communication_desc);
    }

}
