/*
 * Toggle row for the stop-instead-of-volume-down flag in Prefs, given item id 2 so the
 * ignore-audio-focus row can redraw it. A change always saves the flag, but redraws the ducking
 * row (id 1), refreshes the other fragments and sends analytics only while the fragment is added
 * and has an activity.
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

class StopInsteadOfVolumeDownItem extends CheckableMenuItemA {

    final AdvancedSettingsFragment fragment;
    final Prefs prefs;

    StopInsteadOfVolumeDownItem(final AdvancedSettingsFragment fragment, final Prefs prefs) {
        this.fragment = fragment;
        this.prefs = prefs;
    }

    @Override
    public Long getItemId() {
        return 2L;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_stop_instead_of_volume_down;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout layout) {
        return (buttonView, isChecked) -> {
            // Saved before the isAdded check, so the preference changes even if the screen is
            // already going away.
            prefs.setPlayerStopInsteadOfVolumeDown(isChecked);
            if (fragment.isAdded() && fragment.getActivity() != null) {
                // The ducking volume row is disabled while this flag is on, so it must redraw to
                // show the new state.
                fragment.notifyItemsChangedById(1);
                fragment.refreshSiblingFragments();
                Logger.dispatchEvent(new AppInfoProperty(fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("Stop Instead Of Volume Down"));
            }
        };
    }

    @Override
    public boolean isChecked() {
        return prefs.isPlayerStopInsteadOfVolumeDown();
    }

    @Override
    public boolean isItemEnabled() {
        // The row is unavailable while audio focus is ignored, which is why the ignore-audio-focus
        // row redraws id 2 after it changes.
        return !prefs.isPlayerIgnoreAf();
    }

    @Override
    public String getSubtitle() {
        return fragment.getResources().getString(R.string.settings_stop_instead_of_volume_down_desc);
    }
}
