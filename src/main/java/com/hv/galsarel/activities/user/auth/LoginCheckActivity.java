/*
 * First step of email sign-in: the user types an email and the server is asked whether an account
 * already exists for it. Continue is enabled only while the field is non-empty, and a click runs
 * checkUserExists through runInBackground. A successful reply opens the password login screen or
 * the registration screen with the same email and closes this one. A failed reply restores the
 * button and toasts an error. Callers open it with start, so a result can come back to them
 * through the next screen.
 */
package com.hv.galsarel.activities.user.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.hv.galsarel.R;

import base.BaseAsyncActivity;

import api.RadioApi;

import app.annotations.ActivityName;

import app.cover.ToastUtils;

import responses.UserExistsResponse;

@ActivityName(simpleActivityName = "Login Check")
public class LoginCheckActivity extends BaseAsyncActivity {

    private TextInputEditText emailField;
    private TextView continueButton;

    /**
     * Both next screens are started with FLAG_ACTIVITY_FORWARD_RESULT, so after this finish()
     * their result goes to whoever started this activity for result.
     */
    private void routeByUserExists(UserExistsResponse response, String email) {
        if (!isFinishingOrDestroyed()) {
            if (response.isUserExists()) {
                LoginMailActivity.start(this, email);
            } else {
                RegisterActivity.start(this, email);
            }
            finish();
        }
        hideProgress();
    }

    /**
     * Resets the label set in onContinueClicked and re-runs updateContinueState so the enabled
     * state again matches the field; an empty server message falls back to auth_error_request.
     */
    private void showCheckError(UserExistsResponse response) {
        if (!isFinishingOrDestroyed()) {
            continueButton.setText(R.string.auth_submit_text);
            updateContinueState();
            playShake(continueButton);
            String message = response.getErrorMessage(this);
            message = TextUtils.isEmpty(message) ? getResources().getString(R.string.auth_error_request) : message;
            ToastUtils.showShortToast(getApplicationContext(), message);
        }
        hideProgress();
    }

    private void checkUserExists(String email) {
        RadioApi radioApi = RadioApi.with(getApplicationContext());
        UserExistsResponse response = radioApi.userExists(email);
        // This method is run through runInBackground, so each outcome is posted with runOnUiThread
        // before it touches any view.
        if (response.isSuccess()) {
            runOnUiThread(() -> routeByUserExists(response, email));
        } else {
            runOnUiThread(() -> showCheckError(response));
        }
    }

    private void onContinueClicked(View v) {
        // The email is read at click time and captured by the lambda, so later edits do not change
        // the value being checked.
        String email = emailField.getText().toString();
        if (runInBackground(() -> checkUserExists(email))) {
            continueButton.setText(R.string.auth_loading_text);
            playPulse(continueButton);
        }
    }

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginCheckActivity.class), requestCode);
    }

    private void updateContinueState() {
        // Only emptiness is tested: "a" enables the button, and no email format check happens on
        // this screen.
        continueButton.setEnabled(emailField.getText().toString().length() > 0);
    }

    @Override
    public boolean handleBackNavigation() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
        finish();
        return true;
    }

    @Override
    public boolean isBackButtonEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailField = findViewById(R.id.als_mail_field);
        continueButton = findViewById(R.id.als_continue_btn);
        setToolbarTitleView(findViewById(R.id.afs_toolbar_title));

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateContinueState();
            }
        });
        emailField.requestFocus();
        continueButton.setOnClickListener(this::onContinueClicked);
        // Sets the starting state, since the watcher fires only on later edits.
        updateContinueState();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_auth_login_check;
    }

    @Override
    public int getHomeIconRes() {
        return R.drawable.ic_back_accent_24dp;
    }
}
