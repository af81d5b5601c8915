/*
 * A row for the repeat pattern of a new schedule. Its dialog starts from the fragment's repeatMode
 * and repeatDays. The fragment's "app_repeat_dialog" listener reads the result keys "repeat" and
 * "repeat_days" and passes them to setRepeat. The summary names the pattern: a fixed text for
 * modes 0 to 3, and the selected day names for mode 4.
 */
package app.reminder;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;

import app.dialogs.RepeatDialog;

class RepeatItem extends MenuItemType7 {

    final ReminderSetupFragment fragment;

    RepeatItem(final ReminderSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Long getItemId() {
        return 8L;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.reminders_repeat;
    }

    @Override
    public View.OnClickListener getClickListener() {
        RepeatItem self = this;
        return v -> new RepeatDialog.Builder()
                .setRepeatMode(self.fragment.repeatMode)
                .setDays(self.fragment.repeatDays)
                .setResultKey("repeat")
                .show(self.fragment.getParentFragmentManager(), "days");
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getSummary() {
        // Unknown modes fall through to the "no repeat" text.
        switch (fragment.repeatMode) {
            case 1:
                return fragment.getString(R.string.repeat_dialog_repeat_all);
            case 2:
                return fragment.getString(R.string.repeat_dialog_repeat_work);
            case 4: {
                // comma separated names of the selected days
                StringBuilder out = new StringBuilder();
                int checked = 0;
                // weekdays is indexed by character position, so it needs at least as many entries
                // as repeatDays has characters.
                String[] weekdays = fragment.getResources().getStringArray(R.array.days_mid_names);

                for (int i = 0; i < fragment.repeatDays.length(); i++) {
                    if (fragment.repeatDays.charAt(i) == '1') {
                        checked++;
                        out.append(weekdays[i]);
                        out.append(", ");
                    }
                }

                // Drops the trailing ", ". For example, "1100000" builds "A, B, " and ends as "A,
                // B", where A and B are the first two names.
                if (out.length() > 0) {
                    out = new StringBuilder((out.substring(0, out.length() - 2)));
                }
                String ret = out.toString();
                // Mode 4 with no day selected reads as no repeat, which matches setRepeat's
                // fallback to mode 0.
                if (checked > 0) {
                    return ret;
                } else {
                    return fragment.getString(R.string.repeat_dialog_repeat_no);
                }
            }

            case 3:
                return fragment.getString(R.string.repeat_dialog_repeat_weekends);
            case 0:
            default:
                return fragment.getString(R.string.repeat_dialog_repeat_no);

        }
    }

}
