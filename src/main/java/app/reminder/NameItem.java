/*
 * A row for the schedule's display name. A click opens a text dialog seeded with the current name,
 * and the summary shows that name or a hint. The answer returns to the fragment under request key
 * "edit_dialog_schedule" and result key "edit_dialog_value". There the fragment writes
 * display_name and refreshes row 2, so these keys must match that listener.
 */
package app.reminder;

import android.text.TextUtils;
import android.view.View;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;

import app.dialogs.EditTextDialog;

class NameItem extends MenuItemType7 {

    final ReminderSetupFragment fragment;

    NameItem(final ReminderSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Long getItemId() {
        return 2L;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.reminders_name;
    }

    @Override
    public View.OnClickListener getClickListener() {
        NameItem self = this;
        return v -> new EditTextDialog.Builder()
                .setTitle(R.string.alarms_alarm_name)
                .setValue(self.fragment.schedule.display_name)
                .setHint(self.fragment.getResources().getString(R.string.alarms_hint_type_name))
                .setButtonOk(R.string.label_ok)
                .setResultKey("edit_dialog_value")
                .setRequestKey("edit_dialog_schedule")
                .show(self.fragment.getParentFragmentManager(), "display_name");

    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getSummary() {
        // TextUtils.isEmpty is true for both null and "", so a schedule without a name shows the
        // hint.
        if (TextUtils.isEmpty(fragment.schedule.display_name)) {
            return fragment.getResources().getString(R.string.reminders_hint_type_name);
        } else {
            return fragment.schedule.display_name;
        }
    }

}
