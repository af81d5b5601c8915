/*
 * Menu row with id 5 that edits and summarises the alarm's repeat mode (alarm.repeat) and its
 * per-day string (alarm.repeat_days). Clicking opens a repeat dialog seeded from both fields. Its
 * answer under "request_repeat_alarm" reaches the fragment's setRepeat, which stores mode and days
 * and refreshes item 5. The summary maps modes 1, 2 and 3 to fixed strings and lists the chosen
 * days for mode 4. Any other mode, a null field or a detached fragment shows the no-repeat string.
 */
package alarms;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;

import app.dialogs.RepeatDialog;

import app.storage.SchedulersTable;

class AlarmRepeatItem extends MenuItemType7 {

    final AlarmSetupFragment setup;

    AlarmRepeatItem(final AlarmSetupFragment fragment) {
        this.setup = fragment;
    }

    /**
     * id : 5
     *
     * @return (long) Item Id
     */
    @Override
    public Long getItemId() {
        return 5L;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.alarms_repeat;
    }

    @Override
    public View.OnClickListener getClickListener() {
        AlarmRepeatItem current = this;
        return view -> {
            // The click is ignored while the fragment is detached, has no activity or is not in an
            // active state, because the dialog is shown on the parent fragment manager.
            if (!current.setup.isAdded() || current.setup.getActivity() == null || !current.setup.isStateActive()) {
                return;
            }

            if (current.setup.alarm == null) {
                return;
            }

            // A null mode is written back as 0 before the dialog opens, so RepeatModeFromInt gets
            // an int. The alarm keeps that 0 even if the dialog is then dismissed.
            if (current.setup.alarm.repeat == null) {
                current.setup.alarm.repeat = 0;
            }

            new RepeatDialog.Builder()
                    .setRepeatMode(SchedulersTable.RepeatModeFromInt(current.setup.alarm.repeat))
                    .setDays(current.setup.alarm.repeat_days)
                    .setResultKey("alarm_repeat_days")
                    .setRequestKey("request_repeat_alarm")
                    .show(current.setup.getParentFragmentManager(), "days");
        };
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    // set item subtitle

    @Override
    public String getSummary() {
        if (setup.isAdded()) {
            // Both fields must be non-null for any mode to be described. A null in either shows no
            // repeat, even for mode 1, which does not use the day string.
            if (setup.alarm.repeat_days == null || setup.alarm.repeat == null) {
                return setup.getResources().getString(R.string.repeat_dialog_repeat_no);
            }

            int alarmRepeatMode = setup.alarm.repeat;

            if (alarmRepeatMode == 1) {
                return setup.getResources().getString(R.string.repeat_dialog_repeat_all);
            } else if (alarmRepeatMode == 2) {
                return setup.getResources().getString(R.string.repeat_dialog_repeat_work);
            } else if (alarmRepeatMode == 3) {
                return setup.getResources().getString(R.string.repeat_dialog_repeat_weekends);
            } else if (alarmRepeatMode == 4) {
                if (setup.getActivity() == null) {
                    return setup.getResources().getString(R.string.repeat_dialog_repeat_no);
                }
                StringBuilder days = new StringBuilder();
                String[] daysNames = setup.getResources().getStringArray(R.array.days_mid_names);

                // Each character of repeat_days selects the day name at the same index. A '0'
                // skips that day and any other character appends "name, ". For example, "0100010"
                // appends the names at index 1 and 5.
                for (int i = 0; i < setup.alarm.repeat_days.length(); i++) {
                    days.append(setup.alarm.repeat_days.charAt(i) == '0' ? "" : daysNames[i] + ", ");
                }

                if (days.length() > 0) {
                    days = new StringBuilder(days.substring(0, days.length() - 2)); //remove last ", "
                }
                // Mode 4 with no chosen day falls back to the no-repeat text rather than an empty
                // summary.
                if (days.toString().trim().length() == 0) {
                    return setup.getResources().getString(R.string.repeat_dialog_repeat_no);
                }
                return days.toString();
            } else {
                return setup.getResources().getString(R.string.repeat_dialog_repeat_no);
            }
        }

        return setup.getResources().getString(R.string.repeat_dialog_repeat_no);
    }
}
