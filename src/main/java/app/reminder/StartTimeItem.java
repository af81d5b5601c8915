/*
 * A row that opens a time picker for the reminder's start and shows the chosen start time. The
 * picked hour and minute are placed on the fragment's startDate, so a day must be chosen first. A
 * time already in the past is refused; otherwise schedule.start is set and row 4 refreshed. The
 * picker's "time1_picker" tag is what the fragment uses to reattach an equivalent listener after
 * recreation.
 */
package app.reminder;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.hv.galsarel.translations.R;

import app.cover.DateFormats;

import java.util.Calendar;
import java.util.Date;

import app.contextmenu.item.MenuItemType7;

class StartTimeItem extends MenuItemType7 {

    final ReminderSetupFragment fragment;

    StartTimeItem(final ReminderSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Long getItemId() {
        return 4L;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.reminders_time_start;
    }

    @Override
    public View.OnClickListener getClickListener() {
        StartTimeItem self = this;
        return v -> {
            // Without a day there is nothing to place the time on, so only a toast is shown and
            // the picker stays closed.
            if (self.fragment.startDate == null) {
                if (self.fragment.isAdded() && self.fragment.getActivity() != null) {
                    Toast.makeText(self.fragment.getActivity().getApplicationContext(),
                            R.string.reminders_toast_fist_select_date,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // The picker opens on the current start time, or on the present time when none is
                // set.
                Calendar today = Calendar.getInstance();
                if (self.fragment.schedule.start != null) {
                    today.setTime(new Date(self.fragment.schedule.start));
                }

                if (self.fragment.getActivity() != null) {
                    // The format argument 1 selects the 24-hour clock when the device uses it, 0
                    // the 12-hour clock.
                    MaterialTimePicker picker = new MaterialTimePicker.Builder()
                            .setHour(today.get(Calendar.HOUR_OF_DAY))
                            .setMinute(today.get(Calendar.MINUTE))
                            .setTitleText(R.string.reminders_time_start)
                            .setTimeFormat(DateFormat.is24HourFormat(self.fragment.getActivity()) ? 1 : 0)
                            .build();
                    picker.addOnPositiveButtonClickListener(v1 -> {
                        Calendar selected = Calendar.getInstance();
                        // The time is rebuilt on the chosen day rather than on the start's old
                        // date. Seconds are zeroed so the start falls on a whole minute.
                        selected.setTime(new Date(self.fragment.startDate));
                        DateFormats.clearTimeOfDay(selected);
                        selected.set(Calendar.HOUR_OF_DAY, picker.getHour());
                        selected.set(Calendar.MINUTE, picker.getMinute());
                        selected.set(Calendar.SECOND, 0);

                        // Example: with today chosen, a pick of 07:00 made at 09:15 lies in the
                        // past and is refused, and schedule.start keeps its old value.
                        if (selected.getTimeInMillis() < System.currentTimeMillis()) {
                            if (self.fragment.isAdded() && self.fragment.getActivity() != null) {
                                Toast.makeText(self.fragment.getActivity().getApplicationContext(),
                                        R.string.reminders_toast_wrong_time_value_past,
                                        Toast.LENGTH_LONG).show();
                            }
                            return;
                        }
                        self.fragment.schedule.start = selected.getTimeInMillis();
                        self.fragment.notifyItemsChanged(4L);
                    });
                    picker.show(self.fragment.getParentFragmentManager(), "time1_picker");
                }
            }
        };
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getSummary() {
        // Only the clock time is shown; the day appears in the date row.
        if (fragment.schedule.start != null) {
            return fragment.timeFormatter.formatTimeOnly(fragment.schedule.start);
        } else {
            return fragment.getResources().getString(R.string.reminders_hint_select_time);
        }
    }

}
