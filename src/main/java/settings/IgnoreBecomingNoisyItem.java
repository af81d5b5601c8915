/*
 * Toggle row for the becoming-noisy option, shown with inverted sense: the box is checked when the
 * stored ignore flag is false, and checking it stores false. A change refreshes the other settings
 * fragments and, while the fragment is added, sends analytics events.
 */
package settings;

import android.widget.CompoundButton;

import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.CheckableMenuItemA;
import app.log.Logger;

import events.AppInfoProperty;
import analytics.AnalyticsEvent;

class IgnoreBecomingNoisyItem extends CheckableMenuItemA {

    final AdvancedSettingsFragment fragment;
    final Prefs prefs;

    IgnoreBecomingNoisyItem(final AdvancedSettingsFragment fragment, final Prefs prefs) {
        this.fragment = fragment;
        this.prefs = prefs;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_igonre_becoming_noisy;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout layout) {
        return (buttonView, isChecked) -> {
            // Stores the negation of the box, so checked means the noisy event is not ignored;
            // isChecked below inverts it back, keeping both in step.
            prefs.setPlayerIgnoreBecomingNoisy(!isChecked);
            // No row in this list depends on this flag, so only the other fragment instances are
            // redrawn.
            fragment.refreshSiblingFragments();
            if (fragment.isAdded() && fragment.getActivity() != null) {
                Logger.dispatchEvent(new AppInfoProperty(fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("Ignore Becoming Noisy"));
            }
        };
    }

    @Override
    public boolean isChecked() {
        return !prefs.isPlayerIgnoreBecomingNoisy();
    }

    @Override
    public String getSubtitle() {
        return fragment.getResources().getString(R.string.settings_igonre_becoming_noisy_desc);
    }
}
