/*
 * Builds a warning dialog about battery restrictions whose confirm button sends the user to
 * settings. When an activity is attached it returns a Material alert with a title, message, icon
 * and two buttons. Otherwise it returns the base fragment's dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.base.R;

import app.cover.ToastUtils;
import app.cover.VariousHelper;

import dialog.VolumeKeyDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class BatteryWarningDialog extends VolumeKeyDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Without an attached activity there is no context for the Material builder, so the base
        // class's dialog is returned at the end instead.
        if (getActivity() != null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AppCentered_MaterialAlertDialog_Warning);
            builder.setTitle(com.hv.galsarel.translations.R.string.batery_warning_title);
            builder.setMessage(com.hv.galsarel.translations.R.string.settings_bettery_optimize_a12plus_yellow);
            builder.setIcon(R.drawable.ic_error_red_24dp);
            builder.setPositiveButton(com.hv.galsarel.translations.R.string.label_go_to_settings, (dialog, id) -> {
                // Opens the app's settings page and hands over a second action that opens the
                // system settings. The toast then tells the user what to change, and the dialog
                // closes without caring whether state was already saved.
                VariousHelper.openAppSettings(this.getActivity(), () -> VariousHelper.openSystemSettings(this.getActivity()));
                ToastUtils.showToast(this.getActivity(), com.hv.galsarel.translations.R.string.settings_battery_open_bg_restrictions_toast, false);
                dismissAllowingStateLoss();
            });
            builder.setNegativeButton(com.hv.galsarel.translations.R.string.label_cancel, (dialog, id) -> dismissAllowingStateLoss());

            return builder.create();
        }

        return super.onCreateDialog(savedInstanceState);
    }
}
