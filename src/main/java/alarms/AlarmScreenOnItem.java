/*
 * Checkable row bound to alarm.keep_screen_on on the shared AlarmSetupFragment. Toggling writes 1
 * or 0 straight away, and the row reads as checked only for 1, so null shows unchecked. The value
 * reaches storage only when the fragment's save action writes the alarm.
 */
package alarms;

import android.widget.CompoundButton;

import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.CheckableMenuItemA;

class AlarmScreenOnItem extends CheckableMenuItemA {

    final AlarmSetupFragment setup;

    AlarmScreenOnItem(final AlarmSetupFragment fragment) {
        this.setup = fragment;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.alarms_keep_screen_on;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout layout) {
        AlarmScreenOnItem current = this;
        return (view, isChecked) -> current.setup.alarm.keep_screen_on = isChecked ? 1 : 0;
    }

    @Override
    public boolean isChecked() {
        return setup.alarm.keep_screen_on != null && setup.alarm.keep_screen_on == 1;
    }
}
