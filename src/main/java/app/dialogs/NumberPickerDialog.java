/*
 * Picks an integer between a minimum and a maximum, taking either the scrolled value or text typed
 * into the picker, and returns it as a fragment result. The static helpers add and remove a result
 * listener on a fragment's parent manager, and Builder fills the arguments that onCreateDialog
 * reads. The picked number survives recreation: onSaveInstanceState stores it, and onCreateDialog
 * prefers the saved number over the argument. On OK the number is checked against the range and
 * replaced by the default when out of range or unparsable, then sent by sendResultAndDismiss.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import com.belritra.numberpicker.NumberPicker;
import com.hv.galsarel.base.R;

import dialog.VolumeKeyDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class NumberPickerDialog extends VolumeKeyDialogFragment {

    /**
     * Kept as a field so the OK handler and onSaveInstanceState can read the picker after
     * onCreateDialog returns. It is null until then, which onSaveInstanceState checks.
     */
    private NumberPicker picker;
    /**
     * Fallback used for unparsable text, out-of-range input, and a restore that finds no saved
     * value. It stays 0 until the arguments are read.
     */
    private int defaultValue = 0;
    private int value;
    /**
     * Read from the arguments in onCreateDialog; sendResultAndDismiss posts the result to this
     * key.
     */
    private String requestKey = null;

    /**
     * Registers the listener under fragmentTag with targetFragment as lifecycle owner, so results
     * are delivered only while the target is at least started. fragmentTag must equal the request
     * key given to Builder.setRequestKey for the dialog's result to reach this listener.
     */
    public static void showFragmentFromFragment(
            @NonNull Fragment targetFragment,
            @NonNull String fragmentTag,
            @NonNull FragmentResultListener listener
    ) {
        targetFragment.getParentFragmentManager()
                .setFragmentResultListener(fragmentTag, targetFragment, listener);
    }

    /**
     * Removes the listener registered under fragmentTag. Pass the same tag that was used with
     * showFragmentFromFragment.
     */
    public static void popBackStackFromFragment(
            @NonNull Fragment targetFragment,
            @NonNull String fragmentTag
    ) {
        targetFragment.getParentFragmentManager()
                .clearFragmentResultListener(fragmentTag);
    }

    public static class Builder {

        private final Bundle arguments = new Bundle();

        public Builder setTitle(@StringRes int resource) {
            arguments.putInt("title", resource);
            return this;
        }

        public Builder setLabel(@StringRes int resource) {
            arguments.putInt("label", resource);
            return this;
        }

        public Builder setValue(int value) {
            arguments.putInt("value", value);
            return this;
        }

        public Builder setMin(int min) {
            arguments.putInt("min", min);
            return this;
        }

        public Builder setMax(int max) {
            arguments.putInt("max", max);
            return this;
        }

        public Builder setDefaultValue(int defaultValue) {
            arguments.putInt("default_value", defaultValue);
            return this;
        }

        public Builder setRequestKey(@NonNull String key) {
            arguments.putString("request_key", key);
            return this;
        }

        public Builder setResultKey(@NonNull String key) {
            arguments.putString("result_key", key);
            return this;
        }

        public void show(FragmentManager fragmentManager, String tag) {
            NumberPickerDialog dialog = new NumberPickerDialog();
            dialog.setArguments(arguments);
            dialog.show(fragmentManager, tag);
        }
    }

    private void sendResultAndDismiss(String key, int value) {
        Bundle result = new Bundle();
        result.putInt(key, value);
        getParentFragmentManager().setFragmentResult(requestKey, result);
        dismissAllowingStateLoss();
    }

    /**
     * Any parse failure, including null or "12a", returns defaultValue instead of throwing.
     */
    private int parseIntOrDefault(String number, int defaultValue) {
        int value;
        try {
            value = Integer.parseInt(number);
        } catch (Exception ignored) {
            value = defaultValue;
        }

        return value;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getActivity() != null && getArguments() != null) {

            String result_key = getArguments().getString("result_key");
            requestKey = getArguments().getString("request_key");
            int labelResource = getArguments().getInt("label");
            int max = getArguments().getInt("max");
            int min = getArguments().getInt("min");
            defaultValue = getArguments().getInt("default_value");
            // A fresh dialog takes the argument value. After recreation it takes the saved picker
            // value, or the default when the last save found no text in the picker.
            if (savedInstanceState == null) {
                value = getArguments().getInt("value");
            } else {
                if (savedInstanceState.containsKey("picker_value")) {
                    value = savedInstanceState.getInt("picker_value", defaultValue);
                } else {
                    value = defaultValue;
                }
            }

            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_snooze_picker, null, false);
            picker = contentView.findViewById(R.id.picker);

            TextView nameTextViewSize = contentView.findViewById(R.id.valueNameHidden);
            TextView nameTextView = contentView.findViewById(R.id.valueName);

            // A label id of 0 means none was set, so both text views keep their layout content.
            if (labelResource != 0) {
                nameTextViewSize.setText(labelResource);
                nameTextView.setText(labelResource);
            }

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

            builder.setTitle(getArguments().getInt("title"));

            builder.setPositiveButton(com.hv.galsarel.translations.R.string.label_ok, (dialog, which) -> {
                int valNumber = picker.getValue();
                String valText = picker.getText();

                // Text typed into the picker takes precedence over the scrolled value
                if (!TextUtils.isEmpty(valText)) {
                    int val = parseIntOrDefault(valText, defaultValue);
                    if (valNumber != val) {
                        valNumber = val;
                    }
                    // Worked example with min 1, max 60 and default 10: typed "75" parses to 75,
                    // which is out of range, so 10 is sent. Typed "x" parses straight to 10, which
                    // is in range and sent as is.
                    valNumber = valNumber < min || valNumber > max ? defaultValue : valNumber;

                    value = valNumber;
                    sendResultAndDismiss(result_key, value);
                }
            });

            builder.setNegativeButton(com.hv.galsarel.translations.R.string.label_cancel, (dialog, which) -> dismissAllowingStateLoss());

            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(value);

            builder.setView(contentView);

            return builder.create();
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (picker != null) {
            int valNumber = picker.getValue();
            String valText = picker.getText();

            // A key is written only when the picker shows text. If none is written, onCreateDialog
            // falls back to defaultValue on restore.
            if (!TextUtils.isEmpty(valText)) {
                int val = parseIntOrDefault(valText, defaultValue);

                if (valNumber != val) {
                    valNumber = val;
                }
                outState.putInt("picker_value", valNumber);
            }
        }
        super.onSaveInstanceState(outState);
    }
}
