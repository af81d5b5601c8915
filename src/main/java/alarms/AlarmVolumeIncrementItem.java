/*
 * Menu row with id 7 for alarm.play_volume_increment. The click handler and the summary both
 * search the increment values array for the stored value and use the matching index. The click
 * preselects that entry in a list dialog answering under "request_list_alarm" /
 * "alarm_list_volume", and the summary shows the label at the same index. The fragment's listener
 * stores the chosen array value and refreshes item 7, so the values and labels arrays must line up
 * index by index.
 */
package alarms;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;

import app.dialogs.ListChoiceDialog;

class AlarmVolumeIncrementItem extends MenuItemType7 {

    final AlarmSetupFragment setup;

    AlarmVolumeIncrementItem(final AlarmSetupFragment fragment) {
        this.setup = fragment;
    }

    @Override
    public Long getItemId() {
        return 7L;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.alarms_play_volume_increment;
    }

    @Override
    public View.OnClickListener getClickListener() {
        AlarmVolumeIncrementItem current = this;
        return view -> {
            if (!current.setup.isAdded()) {
                return;
            }

            // Index 0 is preselected when the increment is null, zero or negative, or matches no
            // entry.
            int idx = 0;
            if (current.setup.alarm.play_volume_increment != null && current.setup.alarm.play_volume_increment > 0) {
                int[] options = current.setup.getResources().getIntArray(R.array.alarms_play_volume_increment_values);
                for (int i = 0; i < options.length; i++) {
                    // equals is used because play_volume_increment is a boxed Integer; it
                    // autoboxes options[i] and compares values.
                    if (current.setup.alarm.play_volume_increment.equals(options[i])) {
                        idx = i;
                        break;
                    }
                }
            }

            new ListChoiceDialog.Builder()
                    .setTitleRes(R.string.alarms_play_volume_increment)
                    .setItems(current.setup.getResources().getStringArray(R.array.alarms_play_volume_increment_labels))
                    .setSelected(idx)
                    .setResultKey("alarm_list_volume")
                    .setRequestKey("request_list_alarm")
                    .show(current.setup.getParentFragmentManager(), "list_dialog_volume");
        };
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getSummary() {
        if (setup.alarm.play_volume_increment != null && setup.alarm.play_volume_increment > 0) {
            int[] options = setup.getResources().getIntArray(R.array.alarms_play_volume_increment_values);
            String[] labels = setup.getResources().getStringArray(R.array.alarms_play_volume_increment_labels);
            for (int i = 0; i < options.length; i++) {
                if (setup.alarm.play_volume_increment.equals(options[i])) {
                    return labels[i];
                }
            }
        }

        // Null, zero, negative or unmatched increments all show the none text.
        return setup.getResources().getString(R.string.alarms_play_volume_increment_none);
    }
}
