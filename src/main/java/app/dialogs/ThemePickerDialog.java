/*
 * Lets the user pick a background theme value from five checkable rows. The choice is posted as a
 * fragment result under the fixed request key "app_theme_dialog2", with the value stored under the
 * caller's result key. The starting value comes from the "color" argument, and one shared listener
 * keeps the rows mutually exclusive while updating selectedColor. When
 * VariousHelper.canRunInBackground() is false, two rows and an extra description are hidden, and a
 * starting value of 6 becomes 4.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.FragmentManager;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.views.CheckableLinearLayout;

import app.cover.VariousHelper;

import dialog.VolumeKeyDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.core.widget.CompoundButtonCompat;

import app.theme.ThemeHelper;

public class ThemePickerDialog extends VolumeKeyDialogFragment {

    /**
     * The current choice, set from the arguments and changed by row taps; it is sent only when OK
     * is pressed.
     */
    private int selectedColor;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() == null || getArguments() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        final ThemePickerDialog dialog = this;
        final String resultKey = getArguments().getString("result_key");
        selectedColor = getArguments().getInt("color");

        boolean showExtra = VariousHelper.canRunInBackground();
        // Value 6 belongs to line1, which is hidden below in this case. The selection moves to 4
        // (line6) so that a visible row stays checked.
        if (!showExtra && selectedColor == 6) {
            selectedColor = 4;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.settings_background);

        builder.setPositiveButton(R.string.label_ok, (dialogInterface, i) -> {
            Bundle bundle = new Bundle();
            bundle.putInt(resultKey, selectedColor);
            // Cancel sends nothing, so the caller only hears about confirmed choices.
            dialog.getParentFragmentManager().setFragmentResult("app_theme_dialog2", bundle);
            dialog.dismissAllowingStateLoss();
        });

        builder.setNegativeButton(R.string.label_cancel, (dialogInterface, i) -> dialog.dismissAllowingStateLoss());

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_theme_bg, null, false);

        if (!VariousHelper.canRunInBackground()) {
            view.findViewById(R.id.extraDesc).setVisibility(View.GONE);
        }

        AppCompatRadioButton radio1 = view.findViewById(R.id.btn1);
        AppCompatRadioButton radio3 = view.findViewById(R.id.btn3);
        AppCompatRadioButton radio6 = view.findViewById(R.id.btn6);
        AppCompatRadioButton radio7 = view.findViewById(R.id.btn7);
        AppCompatRadioButton radio8 = view.findViewById(R.id.btn8);

        int color = ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_primary);
        CompoundButtonCompat.setButtonTintList(radio1, ColorStateList.valueOf(color));
        CompoundButtonCompat.setButtonTintList(radio3, ColorStateList.valueOf(color));
        CompoundButtonCompat.setButtonTintList(radio6, ColorStateList.valueOf(color));
        CompoundButtonCompat.setButtonTintList(radio7, ColorStateList.valueOf(color));
        CompoundButtonCompat.setButtonTintList(radio8, ColorStateList.valueOf(color));

        CheckableLinearLayout line1 = view.findViewById(R.id.line1);
        CheckableLinearLayout line3 = view.findViewById(R.id.line3);
        CheckableLinearLayout line6 = view.findViewById(R.id.line6);
        CheckableLinearLayout line7 = view.findViewById(R.id.line7);
        CheckableLinearLayout line8 = view.findViewById(R.id.line8);

        // Rows map to values as follows: line1 is 6, line3 is 1, line6 is 4, line7 is 7, line8 is
        // 8. For example, a starting value of 1 checks only line3. A value outside these leaves
        // every row unchecked.
        line1.setChecked(selectedColor == 6, true);
        line3.setChecked(selectedColor == 1, true);
        line6.setChecked(selectedColor == 4, true);
        line7.setChecked(selectedColor == 7, true);
        line8.setChecked(selectedColor == 8, true);

        if (!showExtra) {
            line1.setVisibility(View.GONE);
            line8.setVisibility(View.GONE);
        }

        CheckableLinearLayout.OnCheckChangedListener listener = (checkable, checked) -> {
            // The row's tag must be a String holding an integer. It becomes the new selectedColor,
            // so the tags are the values sent on OK.
            selectedColor = Integer.parseInt((String) checkable.getTag());

            CheckableLinearLayout[] lines = new CheckableLinearLayout[]{
                    line1,
                    line3,
                    line6,
                    line7,
                    line8
            };

            for (CheckableLinearLayout line : lines) {
                // Rows are compared by tag, so every other row is unchecked. The tapped row is
                // then set checked regardless of the checked flag the listener received.
                if (!line.getTag().equals(checkable.getTag())) {
                    line.setChecked(false, true);
                }
            }

            checkable.setChecked(true, true);
        };

        line1.setOnCheckChanged(listener);
        line3.setOnCheckChanged(listener);
        line6.setOnCheckChanged(listener);
        line7.setOnCheckChanged(listener);
        line8.setOnCheckChanged(listener);

        builder.setView(view);

        return builder.create();
    }

    /**
     * Collects the starting value and the result key into the arguments that onCreateDialog reads.
     */
    public static class ThemePickerBuilder {
        private final Bundle args = new Bundle();

        public ThemePickerBuilder setColor(int color) {
            args.putInt("color", color);
            return this;
        }

        public ThemePickerBuilder setResultKey(@NonNull String resultKey) {
            args.putString("result_key", resultKey);
            return this;
        }

        public void show(FragmentManager fm, String tag) {
            ThemePickerDialog fragment = new ThemePickerDialog();
            fragment.setArguments(args);
            fragment.show(fm, tag);
        }
    }
}
