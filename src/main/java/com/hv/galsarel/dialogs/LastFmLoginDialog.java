/*
 * Asks for a Last.fm login and password and hands them to a callback found when the fragment
 * attaches. The buttons do not close the dialog on their own. OK closes it only when both fields
 * have text and then passes the values on; otherwise the dialog stays open and shows a toast.
 * Cancel closes it without calling back, and back press or an outside touch does not close it.
 */
package com.hv.galsarel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.hv.galsarel.R;
import com.hv.galsarel.helpers.CallbackHelper;
import app.theme.ThemeHelper;
import app.cover.ToastUtils;

public class LastFmLoginDialog extends BaseDialogFragment {

    /**
     * Called only with a trimmed, non-empty login and a non-empty password.
     */
    public interface LastFmCredentialsListener {
        void onCredentialsEntered(String login, String pass);
    }

    /**
     * May be null, so the single call below is guarded.
     */
    private LastFmCredentialsListener listener;

    @BindView(R.id.editLogin)
    EditText editLogin;
    @BindView(R.id.editPass)
    EditText editPass;

    public static LastFmLoginDialog newInstance() {
        return new LastFmLoginDialog();
    }

    /**
     * Prefers the target fragment as the callback and falls back to the attaching context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getTargetFragment() != null) {
            listener = CallbackHelper.fromFragment(getTargetFragment(), LastFmCredentialsListener.class);
        } else {
            listener = CallbackHelper.fromContext(context, LastFmCredentialsListener.class);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The custom view is wrapped for scrolling. With autoDismiss off, each button handler must
        // dismiss the dialog itself.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                                    .title(R.string.settings_integration_last_fm_login_title)
                                    .customView(R.layout.dialog_login_last_fm, true)
                                    .positiveText(R.string.label_ok)
                                    .negativeText(R.string.label_cancel)
                                    .theme(ThemeHelper.isDarkTheme((Context) getActivity()) ? Theme.DARK : Theme.LIGHT)
                                    .cancelable(false)
                                    .autoDismiss(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // The login is trimmed but the password is taken as
                                            // typed. Spaces around a password are kept, while a
                                            // login of only spaces counts as empty.
                                            String login = editLogin.getText().toString().trim();
                                            String pass = editPass.getText().toString();
                                            // On success the dialog is dismissed before the
                                            // callback runs. On failure it stays open so the user
                                            // can correct the input.
                                            if (login.length() > 0 && pass.length() > 0) {
                                                dialog.dismiss();
                                                if (listener != null) {
                                                    listener.onCredentialsEntered(login, pass);
                                                }
                                            } else if (isAdded()) {
                                                ToastUtils.showToast(getActivity().getApplicationContext(), R.string.settings_toast_last_fm_enter_credential, false);
                                            }
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Needed because autoDismiss is off. No callback is
                                            // made on cancel.
                                            dialog.dismiss();
                                        }
                                    }).build();

        // Binds the two text fields that the OK handler reads, so the handler depends on this
        // having run.
        if (dialog.getCustomView() != null) {
            ButterKnife.bind(this, dialog.getCustomView());
        }

        return dialog;
    }
}
