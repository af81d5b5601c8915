/*
 * Lets the user change their display name. The field is prefilled from UserManager, and the save
 * button stays enabled while the field is non-empty. A tap submits the name through RadioApi on a
 * background thread. On success the name from the reply is written back to UserManager, and the UI
 * thread opens a confirmation screen and closes this one. On failure the UI thread re-enables the
 * field and shows a toast. Both outcomes end by hiding the progress indicator.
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
import responses.ApiResponse;

import base.BaseAsyncActivity;

import api.RadioApi;

import app.remote2.UserProfile;

import app.annotations.ActivityName;

import app.cover.ToastUtils;

import app.user.UserManager;

@ActivityName(simpleActivityName = "Change User Name")
public class ChangeUserNameActivity extends BaseAsyncActivity {

    private TextInputEditText nameInput;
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
        return R.layout.layout_change_user_name_activity;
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
     * Runs on the UI thread. The confirmation screen is started only while this activity is still
     * alive, but hideProgress and finish run either way.
     */
    private void finishWithSuccess() {
        if (!isFinishingOrDestroyed()) {
            ActionFinishActivity.startWithMessage(ChangeUserNameActivity.this, getResources().getString(R.string.change_name_success), null, "Change Name Info");
        }
        hideProgress();
        finish();
    }

    /**
     * Runs on the UI thread after a failed request. It undoes the lock applied in onSaveClicked so
     * the user can edit and retry.
     */
    private void showError(String message) {
        if (!isFinishingOrDestroyed()) {
            nameInput.setEnabled(true);
            saveButton.setText(R.string.change_name_saving);
            updateButtonStyle(saveButton);
            ToastUtils.showShortToast(getApplicationContext(), message);
        }
        hideProgress();
    }

    /**
     * Runs on the worker thread, so it blocks on the network call and posts every UI change
     * through runOnUiThread. The cached name is updated from the server's reply rather than from
     * the typed text, and only if the reply carried a profile.
     */
    private void submitNameChange(String name) {
        ApiResponse response = RadioApi.with(getApplicationContext()).userChangeName(name);
        if (response.isSuccess()) {
            UserProfile data = response.getData();
            if (data != null) {
                UserManager.getInstance().updateDisplayName(getApplicationContext(), data.name);
            }
            if (!isFinishingOrDestroyed()) {
                runOnUiThread(this::finishWithSuccess);
            }
        } else {
            String errorMsg = response.getErrorMessage(getApplicationContext());
            // A null or empty server message falls back to the generic string. For example, a
            // failure with no message shows change_name_error.
            String msg = TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.change_name_error) : errorMsg;
            runOnUiThread(() -> showError(msg));
        }
    }

    private void onSaveClicked(View ignoredView) {
        // The text is read here on the UI thread and captured by the lambda, so edits made after
        // the tap don't change what is sent.
        String newName = nameInput.getText().toString();
        if (runInBackground(() -> submitNameChange(newName))) {
            nameInput.setEnabled(false);
            saveButton.setText(R.string.change_name_save);
            playPulse(saveButton);
        }
    }

    private void updateSaveButtonState() {
        saveButton.setEnabled(nameInput.getText().toString().length() > 0);
        updateButtonStyle(saveButton);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitleView(findViewById(R.id.title));

        nameInput = findViewById(R.id.inputName);
        // setText runs before the watcher is attached and before saveButton is looked up, so it
        // cannot trigger updateSaveButtonState on a null button.
        nameInput.setText(UserManager.getInstance().getDisplayName());
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButtonState();
            }
        });
        nameInput.requestFocus();

        saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this::onSaveClicked);
        // Called once after wiring so the prefilled name sets the initial button state. For
        // example, an empty stored name leaves save disabled.
        updateSaveButtonState();
    }
}
