/*
 * Shows a terms and privacy dialog that the user leaves by accepting: it can't be cancelled,
 * outside touches don't close it, and the back key is consumed. Its message is HTML whose links
 * are redrawn in the theme's link colour without underlines. Accepting stores "terms_accepted" in
 * Prefs, notifies the host through Callback when the host provides one, and dismisses the dialog.
 * The privacy button opens the privacy settings screen. A static flag, set on resume and cleared
 * on detach and readable through isShowing, tells other code whether the dialog is up.
 */
package com.hv.galsarel.dialogs.m3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.hv.galsarel.proto.prefs.Prefs;

import com.hv.galsarel.R;
import com.hv.galsarel.activities.settings.SettingsPrivacyActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.cover.SafeCast;
import app.theme.ThemeHelper;

/**
 * This will show a standard blocking Terms&Privacy Policy accept dialog
 */
public class AppAcceptTermsDialog extends DialogFragment {

    //############################################################################
    //############################################################################
    //#########################  Static Creator  #################################
    //############################################################################
    //############################################################################

    public static AppAcceptTermsDialog newInstance() {
        // The dialog takes no arguments; all of its content comes from resources when the dialog
        // is built.
        return new AppAcceptTermsDialog();
    }

    //############################################################################
    //############################################################################
    //#################  UI Click and Touch Listeners  ###########################
    //############################################################################
    //############################################################################

    private void onAcceptClicked(DialogInterface dialog, int which) {
        // The acceptance is saved before dismissing, and dismissAllowingStateLoss lets the click
        // work even after the host has saved its state.
        acceptTerms();
        dismissAllowingStateLoss();
    }

    /**
     * Does nothing while detached from an activity. The preference is written before the callback,
     * so a listener that reads it sees true.
     */
    private void acceptTerms() {
        if (getActivity() != null) {
            Prefs.get(getActivity()).putBoolean("terms_accepted", true);
            if (listener != null) {
                listener.onTermsAccepted();
            }
        }
    }

    private void onPrivacyClicked(DialogInterface dialog, int which) {
        SettingsPrivacyActivity.launchWithOptions(getActivity(), false, true, "Privacy Dialog Button", -1);
    }

    /**
     * Returns true for the back key on every key action, which consumes it; other keys return
     * false and are handled normally.
     */
    private static boolean isBackKey(DialogInterface di, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    //############################################################################
    //############################################################################
    //#############################  Overrides  ##################################
    //############################################################################
    //############################################################################

    private Callback listener;

    /**
     * True from the dialog's first resume until it is detached.
     */
    private static boolean showing;

    /**
     * The flag is static, so it is shared by every instance in the process and one instance
     * detaching clears it for all.
     */
    public static boolean isShowing() {
        return showing;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the host context and is cleared in onDetach; acceptTerms skips
        // the callback while it is null.
        listener = SafeCast.castOrNull(context, Callback.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no activity the default dialog from the superclass is returned, without the title,
        // text or buttons.
        if (getActivity() != null) {

            //Build dialog
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AppThemeM3Dialog);
            builder.setTitle(R.string.dialog_message_terms_title);
            builder.setCancelable(false);

            TextView textView = (TextView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.dialog_terms_accept_text, null, false);

            String text;
            try {
                // Formats the message with a deep-link argument; if formatting throws, the plain
                // resource string is used instead.
                text = getResources().getString(R.string.dialog_message_terms, "galsarel://ad_provider_list");
            } catch (Exception ex) {
                text = getResources().getString(R.string.dialog_message_terms);
            }

            try {
                // If the cast or any span step throws, the catch below shows the converted HTML
                // with default link styling.
                Spannable styledText = (Spannable) Html.fromHtml(text);
                URLSpan[] linkSpans = styledText.getSpans(0, text.length(), URLSpan.class);
                for (URLSpan span : linkSpans) {
                    int start = styledText.getSpanStart(span);
                    int end = styledText.getSpanEnd(span);
                    // Each link span is replaced by one covering the same range with the same URL,
                    // so only its drawing changes.
                    styledText.removeSpan(span);
                    span = new URLSpanNoUnderline(span.getURL(), ThemeHelper.getAttrColor(getActivity(), android.R.attr.textColorLink));
                    styledText.setSpan(span, start, end, 0);
                }
                textView.setText(styledText);
            } catch (Exception ex) {
                textView.setText(Html.fromHtml(text));
            }
            // Without a movement method, link spans in a TextView don't respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            builder.setPositiveButton(R.string.dialog_action_accept, (di, i) -> onAcceptClicked(di, i));
            builder.setNegativeButton(R.string.dialog_action_privacy, (di, i) -> onPrivacyClicked(di, i));

            builder.setView(textView);

            Dialog dialog = builder.create();
            // Together with setCancelable(false) and the key listener, this stops the dialog
            // closing except through its buttons.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDetach() {
        // Clears the shared flag even when resume never ran, and drops the reference to the host.
        listener = null;
        showing = false;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        showing = true;
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Installed on every resume, so the back key stays consumed for the whole time the
            // dialog is shown.
            dialog.setOnKeyListener(AppAcceptTermsDialog::isBackKey);
        }
    }

    /**
     * Implemented by the host activity, which is told once the acceptance has been stored.
     */
    public interface Callback {
        void onTermsAccepted();
    }

    private static class URLSpanNoUnderline extends URLSpan {

        private final int color;

        public URLSpanNoUnderline(String url, int color) {
            super(url);
            this.color = color;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // super applies the default link colour and underline; both are then overridden with
            // the theme colour and no underline.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(color);
        }

    }

}
