/*
 * Password sign-in screen, reached with the email prefilled from the "login" extra. Submit stays
 * disabled until the email passes EmailValidator and the password has at least two characters; a
 * click runs performLogin through runInBackground. performLogin calls the login endpoint, stores
 * the returned token in UserManager, refreshes the profile with a second request, dispatches a
 * "mail_login" event and posts finishAfterLogin. When no usable token comes back it posts
 * showLoginError with the best message it has instead. The forgot-password link passes the typed
 * email to ForgotPasswordActivity and closes this screen.
 */
package com.hv.galsarel.activities.user.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.hv.galsarel.R;
import com.hv.galsarel.activities.user.ActionFinishActivity;
import com.hv.galsarel.activities.user.ForgotPasswordActivity;

import com.hv.galsarel.helpers.EmailValidator;

import base.BaseAsyncActivity;

import api.RadioApi;

import app.remote2.OAuthToken;

import app.annotations.ActivityName;

import app.cover.ToastUtils;

import responses.AuthResponse;

import analytics.ActionEvent;
import analytics.AnalyticsEvent;

import app.user.UserManager;

@ActivityName(simpleActivityName = "Login Mail")
public class LoginMailActivity extends BaseAsyncActivity {

    private EditText emailField;
    private EditText passwordField;
    private TextView submitButton;

    private void onForgotPasswordClicked(View v) {
        ForgotPasswordActivity.start(this, emailField.getText().toString());
        finish();
    }

    /**
     * The success screen opens only while the activity is alive, but progress is always hidden and
     * the activity always finishes.
     */
    private void finishAfterLogin() {
        if (!isFinishingOrDestroyed()) {
            ActionFinishActivity.start(this, "Login Mail Success");
        }
        hideProgress();
        finish();
    }

    /**
     * Puts back the label replaced in onSubmitClicked and shakes the button; the screen stays open
     * for another attempt.
     */
    private void showLoginError(String error) {
        if (!isFinishingOrDestroyed()) {
            submitButton.setText(R.string.auth_login_cta);
            playShake(submitButton);
            ToastUtils.showShortToast(getApplicationContext(), error);
        }
        hideProgress();
    }

    private void performLogin(String email, String password) {
        RadioApi radioApi = RadioApi.with(getApplicationContext());
        OAuthToken userData = null;
        AuthResponse response = radioApi.userLogin(email, password);
        // Default message, kept unless the response supplies better text below.
        String error = getResources().getString(R.string.auth_login_error);

        // A response marked successful can still be rejected: a non-null error message replaces
        // the default and drops the token, while hasRegistrationError drops it but keeps the
        // default text.
        if (response.isSuccess()) {
            userData = response.getData();
            if (response.getErrorMessage() != null) {
                error = response.getErrorMessage();
                userData = null;
            } else if (response.hasRegistrationError()) {
                userData = null;
            }
        } else {
            // For an unsuccessful response the context-aware message is used only when non-empty;
            // an empty string leaves auth_login_error in place.
            String message = response.getErrorMessage(getApplicationContext());
            if (!TextUtils.isEmpty(message)) {
                error = message;
            }
        }

        if (userData != null) {
            // The token is stored first, then login's return value is filled from the profile that
            // radioApi.userMe() fetches within this same background call.
            UserManager.getInstance()
                    .login(getApplicationContext(), userData)
                    .updateFromProfile(getApplicationContext(), radioApi.userMe());

            app.log.Logger.dispatchMessage(new ActionEvent("mail_login"));

            runOnUiThread(LoginMailActivity.this::finishAfterLogin);
        } else {
            final String finalError = error;
            runOnUiThread(() -> showLoginError(finalError));
        }
    }

    private void onSubmitClicked(View v) {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        if (runInBackground(() -> performLogin(email, password))) {
            submitButton.setText(R.string.auth_login_processing);
            playPulse(submitButton);
        }
    }

    public static void start(Context context, String login) {
        Intent intent = new Intent(context, LoginMailActivity.class);
        intent.putExtra("login", login);
        // FLAG_ACTIVITY_FORWARD_RESULT hands the starting activity's result target to this one, so
        // when the starter finishes, RESULT_OK set here reaches the original caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    private void updateSubmitState() {
        boolean emailValid = EmailValidator.isValid(emailField.getText().toString());
        // Length > 1 means a one-character password keeps the button disabled, while "ab" enables
        // it if the email is also valid.
        submitButton.setEnabled(emailValid && passwordField.getText().toString().length() > 1);
    }

    @Override
    public boolean isBackButtonEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Once a session exists, back reports RESULT_OK to the forwarded caller instead of running
        // the default back handling.
        if (UserManager.getInstance().isLoggedIn()) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailField = (TextInputEditText) findViewById(R.id.als_mail_field);
        passwordField = (TextInputEditText) findViewById(R.id.als_password_field);
        submitButton = findViewById(R.id.als_continue_btn);
        setToolbarTitleView(findViewById(R.id.afs_toolbar_title));

        String email = getIntent() != null ? getIntent().getStringExtra("login") : null;
        // A missing extra gives null, which setText shows as an empty field.
        emailField.setText(email);
        emailField.requestFocus();

        TextWatcher fieldWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
            }
        };
        // One watcher serves both fields, so editing either one re-runs updateSubmitState.
        emailField.addTextChangedListener(fieldWatcher);
        passwordField.addTextChangedListener(fieldWatcher);

        View forgotButton = findViewById(R.id.als_forgot_password_btn);
        forgotButton.setOnClickListener(this::onForgotPasswordClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);
        // Sets the starting state, since the prefilled text was set before the watcher was
        // attached and fired nothing.
        updateSubmitState();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_auth_login_mail;
    }

    @Override
    public int getHomeIconRes() {
        return R.drawable.ic_back_accent_24dp;
    }
}
