/*
 * Menu row with id 3 for the alarm's start time. alarm.time holds it as the milliseconds of a
 * getEpochCalendar calendar with hour and minute set. Clicking opens a Material time picker seeded
 * with the stored hour and minute in the device's 12- or 24-hour format. A confirmed pick
 * overwrites alarm.time and refreshes item 3. The summary uses the fragment's timeFormatter.
 */
package alarms;

import android.text.format.DateFormat;
import android.view.View;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;
import com.hv.galsarel.translations.R;

import java.util.Calendar;
import java.util.Date;

import app.contextmenu.item.MenuItemType7;

class AlarmStartTimeItem extends MenuItemType7 {

    final AlarmSetupFragment setup;

    AlarmStartTimeItem(final AlarmSetupFragment fragment) {
        this.setup = fragment;
    }

    @Override
    public Long getItemId() {
        return 3L;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.alarms_start_time;
    }

    @Override
    public View.OnClickListener getClickListener() {
        AlarmStartTimeItem current = this;
        return view -> {
            // The click is ignored when the fragment is detached, has no activity or is not in an
            // active state, since the picker needs both the activity and the parent fragment
            // manager.
            if (!current.setup.isAdded() || current.setup.getActivity() == null || !current.setup.isStateActive()) {
                return;
            }

            // getEpochCalendar keeps the current time of day, so an alarm without a time opens the
            // picker at the current hour and minute.
            Calendar calTime = AlarmSetupFragment.getEpochCalendar();
            if (current.setup.alarm.time != null) {
                calTime.setTime(new Date(current.setup.alarm.time));
            }
            MaterialTimePicker mTimePicker = new MaterialTimePicker.Builder()
                    .setHour(calTime.get(Calendar.HOUR_OF_DAY))
                    .setMinute(calTime.get(Calendar.MINUTE))
                    .setTitleText(R.string.alarms_start_time)
                    .setTimeFormat(DateFormat.is24HourFormat(current.setup.getActivity()) ? TimeFormat.CLOCK_24H : TimeFormat.CLOCK_12H)
                    .build();
            // AlarmSetupFragment.getItems attaches the same steps to a picker found under the
            // "time_picker" tag, so both paths write alarm.time the same way.
            mTimePicker.addOnPositiveButtonClickListener(positiveButton -> {
                if (current.setup.isAdded()) {
                    Calendar pickedTime = AlarmSetupFragment.getEpochCalendar();
                    pickedTime.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
                    pickedTime.set(Calendar.MINUTE, mTimePicker.getMinute());
                    // Seconds are zeroed so the picked value has no leftover seconds from the
                    // current time.
                    pickedTime.set(Calendar.SECOND, 0);
                    current.setup.alarm.time = pickedTime.getTimeInMillis();
                    current.setup.notifyItemsChanged(3L);
                }
            });
            mTimePicker.show(current.setup.getParentFragmentManager(), "time_picker");
        };
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getSummary() {
        // A null time gives an empty summary.
        if (setup.alarm.time != null) {
            return setup.timeFormatter.formatTimeOnly(setup.alarm.time);
        } else {
            return "";
        }
    }
}
