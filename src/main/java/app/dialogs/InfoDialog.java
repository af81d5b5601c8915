/*
 * A general message dialog configured entirely through an arguments Bundle that InfoDialogBuilder
 * fills. onCreateDialog reads those arguments to set the style, title, message, buttons and icon.
 * Each button click first posts a boolean fragment result when a request key was given, then calls
 * the matching click listener, then dismisses. The listeners are kept in fields rather than in the
 * arguments and are read only at click time, so they can be attached after show().
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.hv.galsarel.translations.R;

import dialog.VolumeKeyDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class InfoDialog extends VolumeKeyDialogFragment {
    private View.OnClickListener positiveListener = null;
    private View.OnClickListener negativeListener = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both the activity and the arguments are needed to build the dialog; without either, the
        // parent's default dialog is returned.
        if (getActivity() == null || getArguments() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        final InfoDialog dialog = this;
        final String requestKey = getArguments().getString("request_key");
        final String resultKey = getArguments().getString("result_key");
        // Bundle.getInt yields 0 for a key that was never put, so unset resource IDs arrive as 0.
        // Style and icon treat 0 as "not given".
        final int titleId = getArguments().getInt("title");
        final int messageId = getArguments().getInt("message");
        final String messageString = getArguments().getString("message_string");
        final int okButtonId = getArguments().getInt("button_ok");
        final int cancelButtonId = getArguments().getInt("button_cancel");
        final int styleId = getArguments().getInt("style", 0);
        final int iconId = getArguments().getInt("icon", 0);

        MaterialAlertDialogBuilder builder;
        if (styleId == 0) {
            builder = new MaterialAlertDialogBuilder(getActivity());
        } else {
            builder = new MaterialAlertDialogBuilder(getActivity(), styleId);
        }

        builder.setTitle(titleId);

        // A literal message string takes precedence over a message resource; with neither, the
        // dialog has no message body.
        if (!TextUtils.isEmpty(messageString)) {
            builder.setMessage(messageString);
        } else if (messageId != 0) {
            builder.setMessage(messageId);
        }

        builder.setPositiveButton(okButtonId, (dialogInterface, i) -> {
            // For OK, the result Bundle holds true under resultKey. The negative button posts
            // false the same way, so a listener on requestKey can tell the two apart.
            if (requestKey != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(resultKey, true);
                dialog.getParentFragmentManager().setFragmentResult(requestKey, bundle);
            }
            if (positiveListener != null) {
                // Listeners receive a null View because the click comes from a dialog button, not
                // from a view.
                positiveListener.onClick(null);
            }
            dialog.dismissAllowingStateLoss();
        });

        if (!getArguments().getBoolean("hide_cancel", false)) {
            // A cancel ID of 0 falls back to the shared cancel label. The button is left out
            // entirely when hide_cancel is true.
            builder.setNegativeButton(cancelButtonId == 0 ? R.string.label_cancel : cancelButtonId, (dialogInterface, i) -> {
                if (requestKey != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(resultKey, false);
                    dialog.getParentFragmentManager().setFragmentResult(requestKey, bundle);
                }
                if (negativeListener != null) {
                    negativeListener.onClick(null);
                }
                dialog.dismissAllowingStateLoss();
            });
        }

        if (iconId != 0) {
            builder.setIcon(iconId);
        }

        return builder.create();
    }

    /**
     * Returns this so calls can be chained on the fragment that InfoDialogBuilder.show returns.
     */
    public InfoDialog setNegativeClickListener(View.OnClickListener clickListener) {
        this.negativeListener = clickListener;
        return this;
    }

    public InfoDialog setPositiveClickListener(View.OnClickListener clickListener) {
        this.positiveListener = clickListener;
        return this;
    }

    /**
     * Collects dialog options as Bundle entries under the keys onCreateDialog reads; every setter
     * returns the builder for chaining.
     */
    public static class InfoDialogBuilder {
        private final Bundle args = new Bundle();

        public InfoDialogBuilder setStyle(int style) {
            args.putInt("style", style);
            return this;
        }

        public InfoDialogBuilder setIcon(int drawable) {
            args.putInt("icon", drawable);
            return this;
        }

        public InfoDialogBuilder setTitle(int title) {
            args.putInt("title", title);
            return this;
        }

        public InfoDialogBuilder setMessage(int message) {
            args.putInt("message", message);
            return this;
        }

        public InfoDialogBuilder setMessageText(String message) {
            args.putString("message_string", message);
            return this;
        }

        public InfoDialogBuilder setOkButton(int okButton) {
            args.putInt("button_ok", okButton);
            return this;
        }

        public InfoDialogBuilder setCancelButton(int cancelButton) {
            args.putInt("button_cancel", cancelButton);
            return this;
        }

        public InfoDialogBuilder setHideCancel(boolean hide) {
            args.putBoolean("hide_cancel", hide);
            return this;
        }

        public InfoDialogBuilder setRequestKey(@NonNull String requestKey) {
            args.putString("request_key", requestKey);
            return this;
        }

        public InfoDialogBuilder setResultKey(@NonNull String requestKey) {
            args.putString("result_key", requestKey);
            return this;
        }

        /**
         * Returns the shown fragment so callers can attach click listeners afterwards.
         */
        public InfoDialog show(FragmentManager fm, String tag) {
            InfoDialog fragment = new InfoDialog();
            fragment.setArguments(args);
            fragment.show(fm, tag);
            return fragment;
        }
    }
}
