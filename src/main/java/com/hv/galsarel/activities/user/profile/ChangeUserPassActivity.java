/*
 * Changes the account password using a new-password field and a confirmation field. Both fields
 * share one watcher, so an edit to either re-evaluates whether save is enabled. A tap reads both
 * fields on the UI thread and sends them to RadioApi on a background thread. The result returns to
 * the UI thread, which either opens a confirmation screen and finishes, or shows a toast and
 * leaves the screen open. The progress indicator is hidden in both outcomes.
 */
package com.hv.galsarel.activities.user.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.hv.galsarel.R;
import com.hv.galsarel.activities.user.ActionFinishActivity;

import base.BaseAsyncActivity;

import api.RadioApi;

import app.annotations.ActivityName;

import app.cover.ToastUtils;

import responses.PasswordChangeResponse;

@ActivityName(simpleActivityName = "Change User Pass")
public class ChangeUserPassActivity extends BaseAsyncActivity {

    private TextInputEditText passwordInput;
    private TextInputEditText confirmInput;
    private Button saveButton;

    @Override
    public boolean allowsDrawer() {
        return false;
    }

    @Override
    public boolean allowsMiniPlayer() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_change_user_pass_activity;
    }

    @Override
    public boolean allowsBackStack() {
        return false;
    }

    @Override
    public int getToolbarResId() {
        return R.drawable.ic_arrow_back;
    }

    /**
     * UI-thread end of a successful change. hideProgress and finish run even if the activity is
     * already closing; only the follow-up screen is skipped then.
     */
    private void finishWithSuccess() {
        if (!isFinishingOrDestroyed()) {
            ActionFinishActivity.startWithMessage(ChangeUserPassActivity.this, getResources().getString(R.string.change_pass_success), null, "Change Password Success");
        }
        hideProgress();
        finish();
    }

    /**
     * No input is disabled when saving on this screen, so only the button text, its style and a
     * toast are refreshed here. hideProgress runs even if the activity is closing.
     */
    private void showError(String message) {
        if (!isFinishingOrDestroyed()) {
            saveButton.setText(R.string.change_pass_saving);
            updateButtonStyle(saveButton);
            ToastUtils.showShortToast(getApplicationContext(), message);
        }
        hideProgress();
    }

    /**
     * Executes on the worker thread and passes both strings to the server exactly as typed. The
     * response decides which UI-thread handler is posted.
     */
    private void submitPasswordChange(String password, String confirmPass) {
        PasswordChangeResponse response = RadioApi.with(getApplicationContext()).userPasswordChange(password, confirmPass);
        if (response.isSuccess()) {
            if (!isFinishingOrDestroyed()) {
                runOnUiThread(this::finishWithSuccess);
            }
        } else {
            String errorMsg = response.getErrorMessage(getApplicationContext());
            // A null or empty server message falls back to change_pass_error.
            String msg = TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.change_pass_error) : errorMsg;
            runOnUiThread(() -> showError(msg));
        }
    }

    private void onSaveClicked(View ignoredView) {
        // Both values are captured on the UI thread before the task starts, so later typing
        // doesn't affect the request.
        String newPass = passwordInput.getText().toString();
        String confirmPass = confirmInput.getText().toString();
        if (runInBackground(() -> submitPasswordChange(newPass, confirmPass))) {
            saveButton.setText(R.string.change_pass_save);
            playPulse(saveButton);
        }
    }

    /**
     * Re-evaluated after every edit of either field and once at startup, and the button style is
     * refreshed each time.
     */
    private void updateSaveButtonState() {
        saveButton.setEnabled(
                passwordInput.getText().toString().length() > 0
                        && confirmInput.getText().toString().length() > 0
                        && !passwordInput.getText().toString().equals(confirmInput.getText().toString())
        );
        updateButtonStyle(saveButton);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitleView(findViewById(R.id.title));

        passwordInput = findViewById(R.id.inputPass);
        confirmInput = findViewById(R.id.inputPassConfirm);
        passwordInput.requestFocus();

        // A single watcher instance is registered on both fields because the button state depends
        // on the pair.
        TextWatcher textChangedWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButtonState();
            }
        };

        passwordInput.addTextChangedListener(textChangedWatcher);
        confirmInput.addTextChangedListener(textChangedWatcher);

        saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this::onSaveClicked);
        // Sets the initial state. With both fields empty, the length checks fail and the button
        // starts disabled.
        updateSaveButtonState();
    }
}
