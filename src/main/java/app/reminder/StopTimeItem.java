/*
 * A row that opens a time picker for when the reminder ends and shows that end. It needs both a
 * chosen day and a start time, because the end is built on that day and compared with
 * schedule.start. The "time2_picker" tag lets the fragment reattach the same logic after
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

class StopTimeItem extends MenuItemType7 {

    final ReminderSetupFragment fragment;

    StopTimeItem(final ReminderSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Long getItemId() {
        return 5L;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.reminders_time_end;
    }

    @Override
    public View.OnClickListener getClickListener() {
        StopTimeItem self = this;
        return v -> {
            // The day is checked first, then the start, each with its own toast. The picker opens
            // only when both exist.
            if (self.fragment.startDate == null) {
                if (self.fragment.isAdded() && self.fragment.getActivity() != null) {
                    Toast.makeText(self.fragment.getActivity().getApplicationContext(),
                            R.string.reminders_toast_fist_select_date,
                            Toast.LENGTH_LONG).show();
                }
            } else if (self.fragment.schedule.start == null) {
                if (self.fragment.isAdded() && self.fragment.getActivity() != null) {
                    Toast.makeText(self.fragment.getActivity().getApplicationContext(),
                            R.string.reminders_toast_fist_select_start_time,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // The picker opens on the current end time, or on the present time when none is
                // set.
                Calendar today = Calendar.getInstance();
                if (self.fragment.schedule.stop != null) {
                    today.setTime(new Date(self.fragment.schedule.stop));
                }

                if (self.fragment.getActivity() != null) {
                    // The format argument 1 gives the 24-hour clock when the device uses it, 0 the
                    // 12-hour clock.
                    MaterialTimePicker picker = new MaterialTimePicker.Builder()
                            .setHour(today.get(Calendar.HOUR_OF_DAY))
                            .setMinute(today.get(Calendar.MINUTE))
                            .setTitleText(R.string.reminders_time_end)
                            .setTimeFormat(DateFormat.is24HourFormat(self.fragment.getActivity()) ? 1 : 0)
                            .build();
                    picker.addOnPositiveButtonClickListener(v1 -> {

                        Calendar selected = Calendar.getInstance();
                        selected.setTime(new Date(self.fragment.startDate));
                        DateFormats.clearTimeOfDay(selected);
                        selected.set(Calendar.HOUR_OF_DAY, picker.getHour());
                        selected.set(Calendar.MINUTE, picker.getMinute());
                        selected.set(Calendar.SECOND, 0);
                        // an end time not after the start ends on the next day
                        if (selected.getTimeInMillis() <= self.fragment.schedule.start) {
                            selected.add(Calendar.DATE, 1);
                        }
                        // Example: a start of 22:00 and a pick of 06:00 give 06:00 on the next
                        // day, and a pick equal to the start also moves a full day on. Unlike the
                        // start, the end is not checked against the current time.
                        self.fragment.schedule.stop = selected.getTimeInMillis();
                        self.fragment.notifyItemsChanged(5L);

                    });

                    picker.show(self.fragment.getParentFragmentManager(), "time2_picker");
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
        // Only the clock time is shown, so an end on the next day looks the same as one on the
        // chosen day.
        if (fragment.schedule.stop != null) {
            return fragment.timeFormatter.formatTimeOnly(fragment.schedule.stop);
        } else {
            return fragment.getResources().getString(R.string.reminders_hint_select_time);
        }
    }
}
