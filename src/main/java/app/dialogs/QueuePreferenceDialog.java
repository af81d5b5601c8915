/*
 * Lets the user choose between two queue options shown as checkable rows and returns the choice, 0
 * or 1, as a fragment result. newInstance stores the initial choice in the arguments.
 * onCreateDialog restores selectedOption from saved state when present and wires the rows to act
 * as a radio pair. OK posts selectedOption under "qpd_result" to the "qpd_request" key, and
 * onSaveInstanceState keeps the current choice across recreation.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.views.CheckableLinearLayout;

import dialog.VolumeKeyDialogFragment;

import app.base.CustomDialogBuilder;

import app.theme.ThemeHelper;

import androidx.core.widget.CompoundButtonCompat;

public class QueuePreferenceDialog extends VolumeKeyDialogFragment {

    /**
     * 0 for the first row and 1 for the second. It is changed only by the row listeners and is
     * restored from saved state.
     */
    private int selectedOption;

    public static QueuePreferenceDialog newInstance(int sel) {
        QueuePreferenceDialog dialog = new QueuePreferenceDialog();

        Bundle extras = new Bundle();
        extras.putInt("sel", sel);
        dialog.setArguments(extras);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Saved state wins, so recreating the dialog keeps a choice the user made but had not
        // confirmed. Otherwise the value passed to newInstance is used.
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedOption")) {
            selectedOption = savedInstanceState.getInt("selectedOption", getArguments().getInt("sel"));
        } else {
            selectedOption = getArguments().getInt("sel");
        }

        return new CustomDialogBuilder(getActivity())
                .setTitle(com.hv.galsarel.translations.R.string.fav_queue_preferences_dialog_title)
                .setPositiveButton(com.hv.galsarel.translations.R.string.label_ok, (dialogBuilder, dialog, which) -> {
                    Bundle result = new Bundle();
                    result.putInt("qpd_result", selectedOption);
                    getParentFragmentManager().setFragmentResult("qpd_request", result);
                    dismissAllowingStateLoss();
                })
                .setNegativeButton(com.hv.galsarel.translations.R.string.label_cancel)
                .setView(R.layout.dialog_queue_preference, (customDialog, view) -> {

                    CheckableLinearLayout line1 = view.findViewById(R.id.line1);
                    CheckableLinearLayout line2 = view.findViewById(R.id.line2);

                    AppCompatRadioButton btn1 = view.findViewById(R.id.btn1);
                    AppCompatRadioButton btn2 = view.findViewById(R.id.btn2);

                    // Both radio buttons are tinted with the theme's primary color, resolved once
                    // from the activity.
                    int color = ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_primary);
                    CompoundButtonCompat.setButtonTintList(btn1, ColorStateList.valueOf(color));
                    CompoundButtonCompat.setButtonTintList(btn2, ColorStateList.valueOf(color));

                    // A sel other than 0 or 1 leaves both rows unchecked until one is tapped.
                    line1.setChecked(selectedOption == 0, true);
                    line2.setChecked(selectedOption == 1, true);

                    // The two lines act as a radio group: one of them always stays checked
                    line1.setOnCheckedChangeListener((checkableLayout, isChecked) -> {
                        // The option is recorded whether the row became checked or unchecked.
                        // Tapping the already-checked row still selects it, and the check is put
                        // back just below.
                        selectedOption = 0;
                        line2.setChecked(false, true);
                        if (!isChecked) {
                            line1.setChecked(true, true);
                        }
                    });

                    line2.setOnCheckedChangeListener((checkableLayout, isChecked) -> {
                        selectedOption = 1;
                        line1.setChecked(false, true);
                        if (!isChecked) {
                            line2.setChecked(true, true);
                        }
                    });
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedOption", selectedOption);
    }
}
