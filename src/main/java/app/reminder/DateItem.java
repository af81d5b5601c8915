/*
 * A row that opens a Material date picker for the reminder's day and shows that day in its
 * summary. It reads and displays the fragment's startDate but never writes it. The listener handed
 * in by the fragment checks the picked day and stores it. The picker's "date_picker" tag is what
 * lets the fragment reattach that listener after recreation.
 */
package app.reminder;

import android.view.View;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.hv.galsarel.translations.R;

import java.util.Calendar;
import java.util.Date;

import app.contextmenu.item.MenuItemType7;

class DateItem extends MenuItemType7 {

    final ReminderSetupFragment fragment;
    final MaterialPickerOnPositiveButtonClickListener<Long> dateListener;

    DateItem(final ReminderSetupFragment fragment, final MaterialPickerOnPositiveButtonClickListener<Long> dateListener) {
        this.fragment = fragment;
        this.dateListener = dateListener;
    }

    @Override
    public Long getItemId() {
        return 3L;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.reminders_day;
    }

    @Override
    public View.OnClickListener getClickListener() {
        DateItem self = this;
        return v -> {
            Calendar today = Calendar.getInstance();
            // With no day chosen yet, the picker opens on the current date.
            if (self.fragment.startDate != null) {
                today.setTime(new Date(self.fragment.startDate));
            }

            // Example: at UTC+2 without daylight saving, local midnight of a day is 22:00 UTC on
            // the day before. Adding the two-hour offset lands on 00:00 UTC of the same day, which
            // the picker shows as that day.
            if (self.fragment.getActivity() != null) {
                // The picker reads its selection in UTC, so the local day is moved onto UTC.
                MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker()
                        .setSelection(today.getTimeInMillis() + today.get(Calendar.ZONE_OFFSET) + today.get(Calendar.DST_OFFSET))
                        .build();
                picker.addOnPositiveButtonClickListener(dateListener);
                picker.show(self.fragment.getParentFragmentManager(), "date_picker");
            }
        };
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getSummary() {
        // The summary is the full date of the chosen day, or a prompt to pick one while startDate
        // is null.
        if (fragment.startDate != null) {
            return fragment.timeFormatter.formatDateFull((fragment.startDate));
        } else {
            return fragment.getResources().getString(R.string.reminders_hint_select_date);
        }
    }
}
