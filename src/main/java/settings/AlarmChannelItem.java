/*
 * Checkable alarm setting backed by the boolean preference player_alarm_play_on_alarm_channel. The
 * check state is read through the prefs getter and written by key on toggle. After each write the
 * other settings fragments refresh. While the fragment is attached, the change is also reported to
 * the logger as an app-info event plus an analytics message.
 */
package settings;

import android.widget.CompoundButton;

import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.translations.R;

import app.log.Logger;
import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import app.contextmenu.item.CheckableMenuItemB;

class AlarmChannelItem extends CheckableMenuItemB {

    final UserSettingsFragment2 fragment;

    AlarmChannelItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_alarms_play_on_alarms_channel;
    }

    @Override
    public boolean isChecked() {
        return this.fragment.prefs.isPlayerAlarmPlayOnAlarmChannel();
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout item) {
        return (buttonView, isChecked) -> {
            // Written before notifyOtherSettings so that sibling lists rebind against the new
            // value.
            this.fragment.prefs.putBoolean("player_alarm_play_on_alarm_channel", isChecked);
            this.fragment.notifyOtherSettings();
            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                Logger.dispatchEvent(new AppInfoProperty(this.fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("Alarm Play On Alarm Channel"));
            }
        };
    }

    @Override
    public String getSubtitle() {
        return this.fragment.getResources().getString(R.string.settings_alarms_play_on_alarms_channel_desc);
    }
}
