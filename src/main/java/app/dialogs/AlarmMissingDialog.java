/*
 * Shows an alert that an alarm is missing and cannot be cancelled. It has two exits: one opens the
 * alarm settings screen, the other turns this notice off through Prefs. Both close the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.activities.settings.SettingsAlarmsActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.prefs.Prefs;

import dialog.VolumeKeyDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class AlarmMissingDialog extends VolumeKeyDialogFragment {

    public static AlarmMissingDialog newInstance() {
        return new AlarmMissingDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without an attached activity the styled dialog can't be built, so the parent's default
        // dialog is returned.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AppCentered_FullWidthButtons_MaterialAlertDialog);
        builder.setIcon(R.drawable.ic_baseline_alarm_off);
        builder.setCancelable(false);
        // This is set on both the builder and the fragment, so back presses and outside touches
        // can't close the dialog; only the two buttons do.
        setCancelable(false);
        builder.setTitle(R.string.alarm_missing_title2);
        builder.setPositiveButton(R.string.label_more, (dialog, i) -> {
            if (getActivity() != null) {
                SettingsAlarmsActivity.launch(getActivity());
            }
            // dismissAllowingStateLoss avoids the exception that dismiss() can throw once the
            // activity has saved its state.
            dismissAllowingStateLoss();
        });

        builder.setNeutralButton(R.string.missing_alarm_do_not_show_button, (dialog, i) -> {
            if (getActivity() != null) {
                Prefs.getInstance(getActivity()).setShowMissingAlarmInfo(false);
            }
            dismissAllowingStateLoss();
        });

        builder.setMessage(R.string.alarm_missing_message2);


        return builder.create();
    }
}
