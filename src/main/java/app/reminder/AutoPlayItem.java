/*
 * A checkbox row that stores the auto-play choice directly in the shared schedule: 1 when checked,
 * 0 when not. The row reads its checked state back from that same field.
 */
package app.reminder;

import android.widget.CompoundButton;

import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.CheckableMenuItemA;

class AutoPlayItem extends CheckableMenuItemA {

    final ReminderSetupFragment fragment;

    AutoPlayItem(final ReminderSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Long getItemId() {
        return 6L;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.reminders_play_automatically;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout itemView) {
        AutoPlayItem self = this;
        return (buttonView, isChecked) -> {
            self.fragment.schedule.auto_play = isChecked ? 1 : 0;
        };
    }

    @Override
    public boolean isChecked() {
        // A null auto_play, as on a schedule that was never toggled, counts as unchecked. Only the
        // value 1 counts as checked.
        return fragment.schedule.auto_play != null &&
                fragment.schedule.auto_play == 1;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

}
