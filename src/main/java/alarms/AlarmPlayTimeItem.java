/*
 * Menu row with id 4 for how long the alarm plays, stored in alarm.time_play as milliseconds, with
 * -1 meaning unlimited. Clicking opens a single-choice list built from the duration names array,
 * with the entry whose minute value matches the stored time preselected. The choice comes back
 * under "request_list_alarm" / "alarm_list_time", and the fragment's listener turns the index back
 * into milliseconds. The summary shows the stored value in minutes.
 */
package alarms;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;

import app.dialogs.ListChoiceDialog;

class AlarmPlayTimeItem extends MenuItemType7 {

    final AlarmSetupFragment setup;

    AlarmPlayTimeItem(final AlarmSetupFragment fragment) {
        this.setup = fragment;
    }

    @Override
    public Long getItemId() {
        return 4L;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.alarms_time_play;
    }

    @Override
    public View.OnClickListener getClickListener() {
        AlarmPlayTimeItem current = this;
        return view -> {
            // Kept when time_play is null or when its minute count matches no entry of the values
            // array.
            int preChecked = 6;
            if (current.setup.alarm.time_play != null) {
                if (current.setup.alarm.time_play == -1) {
                    // first entry stands for unlimited play time
                    preChecked = 0;
                } else {
                    // Integer division turns milliseconds into whole minutes and drops any
                    // remainder. For example, 900000 ms gives 15, which is then searched for in
                    // the values array.
                    long minutes = current.setup.alarm.time_play / (60 * 1000);
                    int[] values = current.setup.getResources().getIntArray(R.array.alarms_play_duration_values);
                    int i = 0;
                    while (true) {
                        if (i >= values.length) {
                            break;
                        }
                        // The names and values arrays are assumed to line up, so the matching
                        // index here is also the index of the shown label.
                        if (minutes == values[i]) {
                            preChecked = i;
                            break;
                        }
                        i++;
                    }
                }
            }

            new ListChoiceDialog.Builder()
                    .setTitleRes(R.string.alarms_time_play)
                    .setItems(current.setup.getResources().getStringArray(R.array.alarms_play_duration_names))
                    .setSelected(preChecked)
                    .setResultKey("alarm_list_time")
                    .setRequestKey("request_list_alarm")
                    .show(current.setup.getParentFragmentManager(), "list_dialog");
        };
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getSummary() {
        if (setup.alarm.time_play != null) {
            if (setup.alarm.time_play == -1) {
                return setup.getResources().getString(R.string.alarms_play_duration_infinity);
            }
            // Same minute conversion as the click handler. For example, 1800000 ms passes 30 to
            // the format string.
            return setup.getResources().getString(R.string.alarms_time_play_value, setup.alarm.time_play / (60 * 1000));
        }
        return setup.getResources().getString(R.string.alarms_time_play_value_default);
    }
}
