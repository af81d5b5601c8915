/*
 * Signs the user in to Last.fm. The username and password fields share one watcher, which keeps
 * the login button enabled only while both hold at least two characters. A click captures both
 * texts and runs LastFmClient.auth through runInBackground, then posts success or failure to the
 * UI thread. Success opens ActionFinishActivity with no mail, so its confirm just returns
 * RESULT_OK, then finishes and dispatches a user-state event and an analytics event. Failure
 * restores the button and shows a toast.
 */
package com.hv.galsarel.activities.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.hv.galsarel.R;

import base.BaseAsyncActivity;

import app.annotations.ActivityName;

import app.cover.ToastUtils;

import analytics.AnalyticsEvent;
import analytics.UserStateEvent;

import app.log.Logger;

import lastfm.LastFmClient;

@ActivityName(simpleActivityName = "Last.fm Login")
public class LastFmLoginActivity extends BaseAsyncActivity {

    private EditText usernameField, passwordField;
    private TextView loginButton;

    @Override
    public boolean showsBackButton() {
        return false;
    }

    @Override
    public boolean showsMiniPlayer() {
        return false;
    }

    @Override
    public boolean showsMenu() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The casts require these views to be TextInputEditText, though the fields are stored as
        // plain EditText.
        usernameField = (TextInputEditText) findViewById(R.id.form_first_field);
        passwordField = (TextInputEditText) findViewById(R.id.password);
        loginButton = findViewById(R.id.form_submit_button);

        TextView topView = findViewById(R.id.topText);
        setToolbarTitleView(topView);

        setupToolbar();

        // One watcher instance serves both fields, so editing either one re-evaluates the button
        // against both.
        TextWatcher textWatcher = new TextWatcher() {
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
                updateLoginButton();
                // Any edit also cancels a running pulse animation.
                stopAnimation(loginButton);
            }
        };

        usernameField.requestFocus();

        passwordField.addTextChangedListener(textWatcher);
        usernameField.addTextChangedListener(textWatcher);

        loginButton.setOnClickListener(this::onLoginClick);

        // Sets the starting state. Empty fields leave the button disabled.
        updateLoginButton();
        stopAnimation(loginButton);
    }

    private void onLoginClick(View v) {
        final String username = usernameField.getText().toString();
        final String password = passwordField.getText().toString();
        // Both strings are read on the UI thread before the background task runs.
        if (runInBackground(() -> attemptLogin(username, password))) {
            loginButton.setText(R.string.lastfm_login_logging_in);
            playPulse(loginButton);
        }
    }

    private void attemptLogin(final String username, final String password) {

        // Blocking auth call on the background thread. Only its boolean outcome is used.
        if (LastFmClient.get(getApplicationContext()).auth(getApplicationContext(), username, password)) {
            runOnUiThread(this::onLoginSuccess);
        } else {
            runOnUiThread(this::onLoginFailure);
        }

    }

    /**
     * Unlike onLoginFailure, this method does not check isActive before opening the next screen.
     */
    private void onLoginSuccess() {
        ActionFinishActivity.startWithMessage(this, getResources().getString(R.string.lastfm_login_success), null, "Last.fm Login Success");
        hideProgress();
        finish();
        // finish() does not end this method, so both events are still dispatched after it.
        Logger.dispatchEvent(new UserStateEvent(getApplicationContext()));
        Logger.dispatchMessage(new AnalyticsEvent("Last.fm Login"));
    }

    private void onLoginFailure() {
        if (isActive()) {
            loginButton.setText(R.string.lastfm_login_button);
            stopAnimation(loginButton);
            ToastUtils.showShortToast(getApplicationContext(), R.string.lastfm_login_error);
        }
        hideProgress();
    }

    private void updateLoginButton() {
        // Each field needs at least two characters. For example, "ab" with "cd" enables the
        // button, while "a" with "cd" does not.
        loginButton.setEnabled(usernameField.getText().toString().length() > 1 && passwordField.getText().toString().length() > 1);
    }

    // region Overrides

    @Override
    public int getLayoutRes() {
        return R.layout.layout_lastfm_login_activity;
    }

    @Override
    public int getHomeIconRes() {
        return R.drawable.ic_arrow_back;
    }
    // endregion
}
