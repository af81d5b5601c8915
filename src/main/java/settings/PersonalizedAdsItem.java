/*
 * A switch row for personalized ads whose checked state is read from Prefs, with the fragment's
 * prefDefault as the fallback when nothing is stored. Flipping it saves the new value, dispatches
 * an app-info property update and an analytics message, and logs a forced settings flush tagged
 * for advertising. It then asks the consent manager to update analytics if needed.
 */
package settings;

import android.widget.CompoundButton;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.CheckableLinearLayout;

import app.log.Logger;

import analytics.AnalyticsEvent;
import events.AppInfoProperty;

import app.theme.ThemeHelper;

import app.contextmenu.item.CheckableMenuItemB;

class PersonalizedAdsItem extends CheckableMenuItemB {

    final PrivacySettingsFragment fragment;

    PersonalizedAdsItem(final PrivacySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_privacy_personalized_ads;
    }

    public boolean isEmphasized() {
        return false;
    }

    @Override
    public boolean isChecked() {
        // Read fresh at every bind, so a rebuilt list always reflects the stored preference rather
        // than a cached value.
        return Prefs.getInstance(fragment.getActivity()).isPersonalizedAdsOrDefault(fragment.prefDefault);
    }

    @Override
    public int getIconRes() {
        return ThemeHelper.getThemeResourceId(fragment.getActivity(), R.attr.theme_ic_build_24dp);
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout layout) {
        return (buttonView, isChecked) -> {
            // A flip while the fragment is detached changes nothing, not even the stored
            // preference.
            if (!fragment.isAdded() || fragment.getActivity() == null) {
                return;
            }

            Prefs prefs = Prefs.getInstance(fragment.getActivity());
            prefs.setPersonalizedAds(isChecked, true);
            Logger.dispatchEvent(new AppInfoProperty(fragment.getActivity()));
            Logger.dispatchMessage(new AnalyticsEvent("Personalized Ads"));
            Logger.logEvent("App Force Flush Settings", "PRIVACY_ADVERTISING");
            // Without an application object the preference is still saved and logged; only the
            // consent manager's analytics update is skipped.
            if (fragment.getGalsarelApp() != null) {
                fragment.getGalsarelApp().getConsentManager().updateAnalyticsIfNeeded(true);
            }
        };
    }

    @Override
    public String getSubtitle() {
        return fragment.getResources().getString(R.string.settings_privacy_personalized_ads_desc);
    }

}
