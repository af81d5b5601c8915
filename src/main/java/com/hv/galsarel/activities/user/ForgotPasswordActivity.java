/*
 * Requests a password-reset mail for the address in the email field, which is prefilled from the
 * "login" extra. The reset button is enabled only while the field is non-empty. A click captures
 * the address on the UI thread, runs the RadioApi call through runInBackground, and posts the
 * outcome back with runOnUiThread. Success opens ActionFinishActivity with the address so its
 * confirm leads to mail login, then finishes this screen. Failure restores the button and toasts
 * the server message or a fallback message.
 */
package com.hv.galsarel.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.hv.galsarel.R;

import base.BaseAsyncActivity;

import app.annotations.ActivityName;

import app.cover.ToastUtils;

import api.RadioApi;

import com.hv.galsarel.data.api.proto.ApiResult;

@ActivityName(simpleActivityName = "Forgot Pass")
public class ForgotPasswordActivity extends BaseAsyncActivity {

    private TextInputEditText emailField;
    private Button resetButton;

    public static void start(Context context, String login) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.putExtra("login", login);
        // Hands this screen's result target on to the new screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    @Override
    public boolean showsBackButton() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emailField = findViewById(R.id.form_first_field);
        resetButton = findViewById(R.id.btn_reset);

        TextView topView = findViewById(R.id.topText);
        setToolbarTitleView(topView);

        emailField.requestFocus();
        // A missing intent or missing extra leaves the field empty, which keeps the button
        // disabled.
        emailField.setText(getIntent() != null ? getIntent().getStringExtra("login") : null);

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateResetButton();
            }
        });

        resetButton.setOnClickListener(this::onResetClick);

        // setText ran before the watcher was attached, so the prefilled address would not
        // otherwise update the button.
        updateResetButton();
    }

    private void updateResetButton() {
        // Any non-empty text enables the button, whitespace included. Every edit also stops the
        // pulse, even while a request is running.
        resetButton.setEnabled(emailField.getText().toString().length() > 0);
        stopAnimation(resetButton);
    }

    private void onResetClick(View v) {
        // The text is read here on the UI thread because the background task must not touch the
        // view.
        final String email = emailField.getText().toString();
        // The label change and pulse happen only when runInBackground returns true.
        if (runInBackground(() -> requestPasswordReset(email))) {
            resetButton.setText(R.string.forgot_password_sending);
            playPulse(resetButton);
        }
    }

    private void requestPasswordReset(final String email) {
        // Blocking network call that runs on the background thread.
        ApiResult resetResult = RadioApi.with(getApplicationContext()).userPasswordReset(email);
        if (resetResult.isSuccess()) {
            // The success path is posted only while the screen is active. The failure path is
            // always posted and checks isActive inside onResetFailure instead.
            if (isActive()) {

                runOnUiThread(() -> onResetSuccess(email));

            }
        } else {
            String errorMessage = resetResult.getErrorMessage(getApplicationContext());
            // Falls back to the local error string when the API gives a null or empty message.
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = getResources().getString(R.string.forgot_password_error);
            }

            // errorMessage is reassigned above, so a final copy is needed for the lambda to
            // capture it.
            final String finalMessage = errorMessage;
            runOnUiThread(() -> onResetFailure(finalMessage));
        }
    }

    private void onResetSuccess(String email) {
        if (isActive()) {
            // Passing the address as mail makes ActionFinishActivity's confirm open
            // LoginMailActivity.
            ActionFinishActivity.startWithMessage(this, getResources().getString(R.string.forgot_password_sent), email, "Password Reset Info");
        }
        // Progress is hidden and the screen finishes even when it is no longer active.
        hideProgress();
        finish();
    }

    private void onResetFailure(String message) {
        if (isActive()) {
            // Restores the idle label that was replaced by the "sending" text.
            resetButton.setText(R.string.forgot_password_reset);
            stopAnimation(resetButton);
            ToastUtils.showShortToast(getApplicationContext(), message);
        }
        hideProgress();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_forgot_password_activity;
    }

    @Override
    public int getHomeIconRes() {
        return R.drawable.ic_arrow_back;
    }
}
