/*
 * Row for the alarm snooze duration in minutes. The summary is the stored number followed by the
 * minutes label. A tap opens a number picker bounded to 1 through 60 with a default of 5. Its
 * result comes back under snooze_time on request key repeat_number_picker_snooze and is stored by
 * the fragment's matching listener.
 */
package settings;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.dialogs.NumberPickerDialog;
import app.contextmenu.item.MenuItemType7;

class SnoozeTimeItem extends MenuItemType7 {

    final UserSettingsFragment2 fragment;

    SnoozeTimeItem(UserSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings_alarm_snooze_time;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> new NumberPickerDialog.Builder()
                .setTitle(R.string.settings_alarm_snooze_time)
                .setValue(this.fragment.prefs.getAlarmSnoozeTime())
                .setMin(1)
                .setMax(60)
                .setDefaultValue(5)
                .setLabel(R.string.label_min)
                .setResultKey("snooze_time")
                .setRequestKey("repeat_number_picker_snooze")
                .show(this.fragment.getParentFragmentManager(), "snooze_duration");
    }

    @Override
    public String getSummary() {
        int duration = this.fragment.prefs.getAlarmSnoozeTime();
        // Example: a stored 5 shows as 5 followed by the localized minutes label.
        return duration + " " + this.fragment.getResources().getString(R.string.label_min);
    }
}
