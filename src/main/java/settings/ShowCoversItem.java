/*
 * Checkable row for showing cover images. A toggle stores the value through the prefs setter,
 * refreshes sibling settings fragments and tells the player service to update its cover settings.
 * Only while the fragment is attached does it then dispatch the app-info event and analytics
 * message.
 */
package settings;

import android.widget.CompoundButton;

import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.services.PlayerService;
import com.hv.galsarel.translations.R;

import app.log.Logger;
import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import app.contextmenu.item.CheckableMenuItemB;

class ShowCoversItem extends CheckableMenuItemB {

    final UserSettingsFragment2 fragment;

    ShowCoversItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_show_covers;
    }

    @Override
    public boolean isChecked() {
        return this.fragment.prefs.isPlayerShowCovers();
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout item) {
        return (buttonView, isChecked) -> {
            this.fragment.prefs.setPlayerShowCovers(isChecked);
            this.fragment.notifyOtherSettings();
            // Runs after the prefs write so the service sees the new value, and it does not depend
            // on the fragment being attached.
            PlayerService.runOnService(PlayerService::updateCoverSettings);
            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                Logger.dispatchEvent(new AppInfoProperty(this.fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("Show Covers"));
            }
        };
    }

    @Override
    public String getSubtitle() {
        return this.fragment.getResources().getString(R.string.settings_show_covers_desc);
    }
}
