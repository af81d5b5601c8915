/*
 * A row for how many times a new schedule repeats, usable only while a repeat mode is set. A
 * number dialog limited to 1 through 50 returns its value under "repeat_count_dialog" for request
 * "repeat_number_picker_schedule". The fragment's listener writes that value into repeatCount and
 * refreshes row 9.
 */
package app.reminder;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;

import app.dialogs.NumberPickerDialog;

class RepeatCountItem extends MenuItemType7 {

    final ReminderSetupFragment fragment;

    RepeatCountItem(final ReminderSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Long getItemId() {
        return 9L;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.reminders_repeat_count;
    }

    @Override
    public View.OnClickListener getClickListener() {
        RepeatCountItem self = this;
        return v -> new NumberPickerDialog.Builder()
                .setTitle(R.string.reminders_repeat)
                .setValue(self.fragment.repeatCount)
                .setMin(1)
                .setMax(50)
                .setDefaultValue(1)
                .setLabel(0)
                .setResultKey("repeat_count_dialog")
                .setRequestKey("repeat_number_picker_schedule")
                .show(self.fragment.getParentFragmentManager(), "repeat_count");
    }

    @Override
    public boolean isItemEnabled() {
        // Mode 0 shows "no repeat", so the count row is disabled. setRepeat also drops mode 4 to 0
        // when no day is selected.
        return fragment.repeatMode != 0;
    }


    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getSummary() {
        // A count of 0 means none has been set, and shows as "-".
        if (fragment.repeatCount > 0) {
            return fragment.repeatCount + "";
        } else {
            return "-";
        }
    }
}
