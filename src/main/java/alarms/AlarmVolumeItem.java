/*
 * Menu row with id 6 for the alarm's playback volume, alarm.play_volume. Clicking opens a volume
 * dialog answering under "request_volume_alarm" / "alarm_volume", and the fragment stores the
 * result and refreshes item 6. AlarmSetupFragment adds or removes this row by id 6 according to
 * the system-volume preference.
 */
package alarms;

import android.view.View;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;

import app.dialogs.VolumeDialog;

class AlarmVolumeItem extends MenuItemType7 {

    final AlarmSetupFragment setup;

    AlarmVolumeItem(final AlarmSetupFragment fragment) {
        this.setup = fragment;
    }

    /**
     * id : 6
     *
     * @return (long) Item Id
     */
    @Override
    public Long getItemId() {
        return 6L;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.alarms_play_volume;
    }

    @Override
    public View.OnClickListener getClickListener() {
        AlarmVolumeItem current = this;
        return view -> {
            if (!current.setup.isAdded()) {
                return;
            }

            new VolumeDialog.Builder()
                    .setTitle(R.string.alarms_setup_volume)
                    .setVolume(current.setup.alarm.play_volume == null ? -1 : current.setup.alarm.play_volume)
                    .setResultKey("alarm_volume")
                    .setRequestKey("request_volume_alarm")
                    .show(current.setup.getParentFragmentManager(), "volume");
        };
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getSummary() {
        if (setup.alarm.play_volume == null) {
            // A null volume shows nothing; otherwise a percent sign is appended, so 75 reads
            // "75%".
            return "";
        }
        return setup.alarm.play_volume + "%";
    }
}
