/*
 * A switch row for support communication in the plain layout, whose visibility is fixed by the
 * flag given to the constructor. Its checked state comes from Prefs, with the fragment's
 * prefDefault as the fallback. A flip runs the same sequence as SupportCommunicationConsentItem:
 * save, optional provider refresh and consent application, then logging.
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

class SupportCommunicationItem extends CheckableMenuItemB {

    final PrivacySettingsFragment fragment;
    /**
     * Returned unchanged by isVisible; PrivacySettingsFragment passes its cmpEnabled value here.
     */
    final boolean visible;

    SupportCommunicationItem(final PrivacySettingsFragment fragment, final boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_privacy_support_communication;
    }

    public boolean isEmphasized() {
        return false;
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
            // The preference is not saved when the fragment is detached or no application object
            // exists.
            if (!fragment.isAdded() || fragment.getActivity() == null || app == null) {
                return;
            }

            Prefs prefs = Prefs.getInstance(fragment.getActivity());
            prefs.setSupportCommunication(isChecked, true);
            // With reloadOnChange false, only Prefs and the logs see the change here.
            if (fragment.reloadOnChange) {
                app.refreshProviders();
                app.getConsentManager().applyConsent(prefs.checkSupportCommunication());
            }

            Logger.dispatchEvent(new AppInfoProperty(fragment.getActivity()));
            Logger.dispatchMessage(new AnalyticsEvent("Support Communication"));

            // Uses the same event name and tag as the consent-layout switch, so both rows report
            // identically.
            Logger.logEvent("App Force Flush Settings", "PRIVACY_SUPPORT");
        };
    }

    @Override
    public String getSubtitle() {
        return fragment.getResources().getString(R.string.settings_privacy_support_communication_desc);
    }

}
