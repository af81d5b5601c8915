/*
 * Menu row with id 2 that shows and edits the alarm's display name, held on the shared
 * AlarmSetupFragment. Clicking opens a text dialog prefilled with the current name. The dialog
 * answers under request key "request_edit_alarm" with the text under "alarm_edit_dialog_value",
 * and the fragment's listener stores that text and refreshes item 2. The summary falls back to the
 * hint string when no name is set.
 */
package alarms;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;

import app.dialogs.EditTextDialog;

class AlarmNameItem extends MenuItemType7 {

    final AlarmSetupFragment setup;

    AlarmNameItem(final AlarmSetupFragment fragment) {
        this.setup = fragment;
    }

    @Override
    public Long getItemId() {
        return 2L;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.alarms_alarm_name;
    }

    @Override
    public View.OnClickListener getClickListener() {
        AlarmNameItem current = this;
        return view ->
                new EditTextDialog.Builder()
                        .setTitle(R.string.alarms_alarm_name)
                        .setValue(current.setup.alarm.display_name)
                        .setHint(current.setup.getResources().getString(R.string.alarms_hint_type_name))
                        .setButtonOk(R.string.label_ok)
                        .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                        .setResultKey("alarm_edit_dialog_value")
                        .setRequestKey("request_edit_alarm")
                        .show(current.setup.getParentFragmentManager(), "display_name");
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getSummary() {
        // TextUtils.isEmpty covers both null and "", so a cleared name shows the hint instead of a
        // blank summary.
        if (TextUtils.isEmpty(setup.alarm.display_name)) {
            return setup.getResources().getString(R.string.alarms_hint_type_name);
        }
        return setup.alarm.display_name;
    }
}
