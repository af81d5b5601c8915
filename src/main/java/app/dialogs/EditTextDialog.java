/*
 * Shows a single text field in a dialog and returns the entered text as a fragment result. Builder
 * stores the title, button label, initial value, hint, input type and the request and result keys
 * in the arguments. onCreateDialog reads them back, prepares and focuses the field, and OK posts
 * the text under the result key to the request key on the parent fragment manager. Cancel only
 * dismisses.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.hv.galsarel.base.R;

import app.cover.VariousHelper;

import dialog.VolumeKeyDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class EditTextDialog extends VolumeKeyDialogFragment {

    public static class Builder {

        private final Bundle arguments = new Bundle();

        public Builder setTitle(@StringRes int resource) {
            arguments.putInt("title", resource);
            return this;
        }

        public Builder setButtonOk(@StringRes int resource) {
            arguments.putInt("button_ok", resource);
            return this;
        }

        public Builder setValue(String value) {
            arguments.putString("value", value);
            return this;
        }

        public Builder setHint(String value) {
            arguments.putString("hint", value);
            return this;
        }

        public Builder setInputType(int type) {
            arguments.putInt("input_type", type);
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
            EditTextDialog dialog = new EditTextDialog();
            dialog.setArguments(arguments);
            dialog.show(fragmentManager, tag);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getActivity() != null && getArguments() != null) {

            String request_key = getArguments().getString("request_key");
            String result_key = getArguments().getString("result_key");
            // The title and button label are read with getInt, which yields 0 when the builder
            // never set them; that 0 is then passed to setTitle and setPositiveButton as a
            // resource id.
            int title = getArguments().getInt("title");
            String value = getArguments().getString("value");
            int buttonOk = getArguments().getInt("button_ok");

            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit, null, false);

            TextInputLayout editNameField = contentView.findViewById(R.id.editNameField);
            TextInputEditText editName = contentView.findViewById(R.id.editName);
            editNameField.setHint(getArguments().getString("hint"));
            editName.setText(value);
            // With no input type in the arguments the field falls back to plain text. A caller can
            // pass, for example, TYPE_CLASS_NUMBER to get digit input.
            editName.setInputType(getArguments().getInt("input_type", InputType.TYPE_CLASS_TEXT));
            editName.requestFocus();
            // The keyboard request is deferred by 100 ms because the dialog is only created
            // further down. At this point the field is not yet in a shown window.
            editName.postDelayed(() -> VariousHelper.showSoftKeyboard(editName), 100);

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

            builder.setTitle(title);

            builder.setPositiveButton(buttonOk, (dialog, which) -> {
                Bundle result = new Bundle();
                // getText can return null. In that case the result carries a null string under
                // result_key rather than an empty one.
                result.putString(result_key, editName.getText() != null ? editName.getText().toString() : null);
                getParentFragmentManager().setFragmentResult(request_key, result);
                dismissAllowingStateLoss();
            });

            builder.setNegativeButton(com.hv.galsarel.translations.R.string.label_cancel, (dialog, which) -> dismissAllowingStateLoss());

            builder.setView(contentView);

            return builder.create();
        }

        return super.onCreateDialog(savedInstanceState);
    }
}
