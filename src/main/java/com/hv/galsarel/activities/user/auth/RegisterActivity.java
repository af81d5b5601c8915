/*
 * Creates an account from an email, prefilled from the "login" extra, a password and a
 * confirmation. Submit is enabled only while all three fields are non-empty; a click passes their
 * text to performRegister through runInBackground. performRegister calls the register endpoint. A
 * usable token is stored in UserManager, followed by a profile refresh from a second request, a
 * "mail_register" event and the success screen with a post-registration message. Otherwise
 * showRegisterError restores the button and toasts the chosen error. A login link switches to
 * LoginMailActivity with the typed email.
 */
package com.hv.galsarel.activities.user.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;
import com.hv.galsarel.R;
import com.hv.galsarel.activities.user.ActionFinishActivity;

import base.BaseAsyncActivity;

import api.RadioApi;

import app.remote2.OAuthToken;

import app.annotations.ActivityName;

import app.cover.ToastUtils;

import responses.AuthResponse;

import analytics.ActionEvent;
import analytics.AnalyticsEvent;

import app.user.UserManager;

@ActivityName(simpleActivityName = "Register")
public class RegisterActivity extends BaseAsyncActivity {

    private EditText emailField;
    private EditText passwordField;
    private EditText confirmField;
    private Button submitButton;

    /**
     * The success screen and its message open only while the activity is alive, but progress is
     * always hidden and the activity always finishes.
     */
    private void finishAfterRegister() {
        if (!isFinishingOrDestroyed()) {
            ActionFinishActivity.startWithMessage(this, getResources().getString(R.string.auth_register_after_message), null, "Register Success");
        }
        hideProgress();
        finish();
    }

    /**
     * Restores the label replaced in onSubmitClicked and shakes the button, so the user can
     * correct the fields and retry.
     */
    private void showRegisterError(String error) {
        if (!isFinishingOrDestroyed()) {
            submitButton.setText(R.string.auth_register_cta);
            playShake(submitButton);
            ToastUtils.showShortToast(getApplicationContext(), error);
        }
        hideProgress();
    }

    private void performRegister(String email, String repeat, String password) {
        RadioApi radioApi = RadioApi.with(getApplicationContext());
        UserManager.getInstance();
        OAuthToken userData = null;
        // The endpoint receives the email, then the confirmation text, then the password, in that
        // order.
        AuthResponse response = radioApi.userRegister(email, repeat, password);
        // Default error, used unless the response supplies a non-empty message below.
        String error = getResources().getString(R.string.auth_register_error);

        // Same rules as mail login: a successful response with a non-null message uses that
        // message and drops the token, and a registration error drops it while keeping the default
        // text.
        if (response.isSuccess()) {
            userData = response.getData();
            if (response.getErrorMessage() != null) {
                error = response.getErrorMessage();
                userData = null;
            } else if (response.hasRegistrationError()) {
                userData = null;
            }
        } else {
            String message = response.getErrorMessage(getApplicationContext());
            if (!TextUtils.isEmpty(message)) {
                error = message;
            }
        }

        if (userData != null) {
            // The token is stored before the profile call, and both happen in this background call
            // before any UI work is posted.
            UserManager.getInstance()
                    .login(getApplicationContext(), userData)
                    .updateFromProfile(getApplicationContext(), radioApi.userMe());

            app.log.Logger.dispatchMessage(new ActionEvent("mail_register"));

            // If the activity is already finishing, no success screen is posted here, though the
            // session has already been stored above.
            if (!isFinishingOrDestroyed()) runOnUiThread(this::finishAfterRegister);
        } else {
            final String finalError = error;
            runOnUiThread(() -> showRegisterError(finalError));
        }
    }

    private void onSubmitClicked(View v) {
        String email = emailField.getText().toString();
        // Values are read at click time and captured by the lambda; the confirmation comes from
        // confirmField and is passed as repeat.
        String repeat = confirmField.getText().toString();
        String password = passwordField.getText().toString();

        if (runInBackground(() -> performRegister(email, repeat, password))) {
            submitButton.setText(R.string.auth_register_processing);
            playPulse(submitButton);
        }
    }

    public static void start(Context context, String login) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("login", login);
        // With FLAG_ACTIVITY_FORWARD_RESULT this screen inherits the starter's result target, so
        // its eventual result goes to the original caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    private void updateSubmitState() {
        // Only emptiness is tested, with no format check or password match here: "x", "a" and "b"
        // enable the button.
        submitButton.setEnabled(
                emailField.getText().toString().length() > 0
                && passwordField.getText().toString().length() > 0
                && confirmField.getText().toString().length() > 0
        );
    }

    @Override
    public boolean isBackButtonEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailField = (TextInputEditText) findViewById(R.id.als_mail_field);
        passwordField = (TextInputEditText) findViewById(R.id.ars_password_field);
        confirmField = (TextInputEditText) findViewById(R.id.als_password_field);
        submitButton = findViewById(R.id.ars_register_btn);
        setToolbarTitleView(findViewById(R.id.afs_toolbar_title));

        String email = getIntent() != null ? getIntent().getStringExtra("login") : null;
        emailField.setText(email);
        emailField.requestFocus();

        TextWatcher fieldWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
            }
        };
        // One watcher is shared by all three fields, so a change in any of them re-evaluates the
        // button.
        confirmField.addTextChangedListener(fieldWatcher);
        emailField.addTextChangedListener(fieldWatcher);
        passwordField.addTextChangedListener(fieldWatcher);

        View loginButton = findViewById(R.id.ars_login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to password login with the typed email and closes this screen, so the
                // forwarded result target moves on again.
                LoginMailActivity.start(RegisterActivity.this, emailField.getText().toString());
                finish();
            }
        });

        submitButton.setOnClickListener(this::onSubmitClicked);
        // Sets the starting state, since the prefilled email was set before the watcher was
        // attached.
        updateSubmitState();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_auth_register;
    }

    @Override
    public int getHomeIconRes() {
        return R.drawable.ic_back_accent_24dp;
    }
}
