/*
 * A row that picks how long before the start the reminder fires, enabled only for schedules that
 * have an _id. Its dialog lists the fragment's remindLabels. The chosen index comes back under
 * "remind_before", and the fragment maps it through remindValues, so the two arrays must be
 * parallel.
 */
package app.reminder;

import android.view.View;

import com.hv.galsarel.translations.R;

import java.util.Arrays;

import app.contextmenu.item.MenuItemType7;

import app.dialogs.ListChoiceDialog;

class RemindBeforeItem extends MenuItemType7 {

    final ReminderSetupFragment fragment;

    RemindBeforeItem(final ReminderSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isEnabled() {
        return fragment.isExistingSchedule();
    }

    @Override
    public Long getItemId() {
        return 7L;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.reminders_remind_before;
    }

    @Override
    public View.OnClickListener getClickListener() {
        RemindBeforeItem self = this;
        return v -> {
            // binarySearch needs remindValues sorted in ascending order. A null remind_before is
            // looked up as 0.
            int id = Arrays.binarySearch(self.fragment.remindValues, self.fragment.schedule.remind_before != null ? self.fragment.schedule.remind_before.intValue() : 0);
            // A value that is not in the array gives a negative result, so the first entry is used
            // instead. For example, values {0, 5, 15} and a stored 10 give -3, hence index 0.
            if (id < 0) {
                id = 0;
            }
            new ListChoiceDialog.Builder()
                    .setTitleRes(R.string.reminders_remind_before)
                    .setSelected(id)
                    .setItems(self.fragment.remindLabels)
                    .setResultKey("remind_before")
                    .show(self.fragment.getParentFragmentManager(), "schedulers_remind");
        };
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getSummary() {
        // This is the same lookup as in the click handler, so the summary and the preselected
        // entry agree.
        int id = Arrays.binarySearch(fragment.remindValues, fragment.schedule.remind_before != null ? fragment.schedule.remind_before.intValue() : 0);
        if (id < 0) {
            id = 0;
        }
        return fragment.remindLabels[id];
    }
}
