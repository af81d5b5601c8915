/*
 * Toggle row bound directly to the ignore-audio-focus flag in Prefs. A change saves the flag,
 * redraws the ducking volume and stop-instead rows (ids 1 and 2) whose enabled state depends on
 * it, refreshes the other settings fragments and, while the fragment is added, sends analytics
 * events.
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

class IgnoreAudioFocusItem extends CheckableMenuItemA {

    final AdvancedSettingsFragment fragment;
    final Prefs prefs;

    IgnoreAudioFocusItem(final AdvancedSettingsFragment fragment, final Prefs prefs) {
        this.fragment = fragment;
        this.prefs = prefs;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_igonre_audio_focus;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout layout) {
        return (buttonView, isChecked) -> {
            prefs.setPlayerIgnoreAf(isChecked);
            // Ids 1 and 2 are the ducking volume and stop-instead rows; both read isPlayerIgnoreAf
            // to decide whether they are enabled.
            fragment.notifyItemsChangedById(1, 2);
            fragment.refreshSiblingFragments();
            if (fragment.isAdded() && fragment.getActivity() != null) {
                Logger.dispatchEvent(new AppInfoProperty(fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("Ignore Audio Focus"));
            }
            // Turning the option off also tells the player to stop ignoring audio focus straight
            // away; turning it on only stores the flag.
            if (!isChecked) {
                fragment.getPlayerManager().sendCommand("disable_ignore_audio_focus");
            }
        };
    }

    @Override
    public boolean isChecked() {
        return prefs.isPlayerIgnoreAf();
    }

    @Override
    public String getSubtitle() {
        return fragment.getResources().getString(R.string.settings_igonre_audio_focus_desc);
    }
}
