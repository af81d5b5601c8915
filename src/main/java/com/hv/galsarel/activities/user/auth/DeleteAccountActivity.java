/*
 * Deletes the signed-in user's account when the delete button is pressed, or closes with a
 * cancelled result from the toolbar's cancel text. A click hands performDelete to runInBackground,
 * which calls the delete endpoint. On success it logs the session out and posts finishAfterDelete
 * to the UI thread; on failure it posts showDeleteError with the server's message or a default
 * one. Both UI callbacks skip view work once the activity is finishing or destroyed, but always
 * hide progress.
 */
package com.hv.galsarel.activities.user.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.hv.galsarel.R;
import com.hv.galsarel.activities.user.ActionFinishActivity;

import base.BaseAsyncActivity;

import api.RadioApi;

import app.annotations.ActivityName;

import app.cover.ToastUtils;

import responses.UserDeleteResponse;

import app.user.UserManager;

@ActivityName(simpleActivityName = "Delete Account")
public class DeleteAccountActivity extends BaseAsyncActivity {

    private Button deleteButton;

    /**
     * The success screen opens only while this activity is alive, but progress is always hidden
     * and the activity always finishes, so a late callback still closes it.
     */
    private void finishAfterDelete() {
        if (!isFinishingOrDestroyed()) {
            ActionFinishActivity.startWithMessage(this, getResources().getString(R.string.auth_delete_success), null, "Delete Account Info");
        }
        hideProgress();
        finish();
    }

    /**
     * Puts back the label that onDeleteClicked replaced, shakes the button and toasts the error;
     * the screen stays open so the user can retry.
     */
    private void showDeleteError(String error) {
        if (!isFinishingOrDestroyed()) {
            deleteButton.setText(R.string.auth_delete_cta);
            playShake(deleteButton);
            ToastUtils.showShortToast(getApplicationContext(), error);
        }
        hideProgress();
    }

    private void performDelete() {
        RadioApi radioApi = RadioApi.with(getApplicationContext());
        UserManager session = UserManager.getInstance();
        UserDeleteResponse response = radioApi.userDelete();
        if (response.isSuccess()) {
            // Logout runs before the UI hop, so the local session is cleared even when the
            // activity is already gone and finishAfterDelete is never posted.
            session.logout(getApplicationContext(), null);
            if (!isFinishingOrDestroyed()) runOnUiThread(this::finishAfterDelete);
        } else {
            String message = response.getErrorMessage(getApplicationContext());
            message = TextUtils.isEmpty(message) ? getResources().getString(R.string.auth_delete_error) : message;
            String finalMessage = message;
            runOnUiThread(() -> showDeleteError(finalMessage));
        }
    }

    private void onDeleteClicked(View v) {
        // The label switches to the processing text only when runInBackground returns true;
        // otherwise it is left unchanged.
        if (runInBackground(this::performDelete)) {
            deleteButton.setText(R.string.auth_delete_processing);
        }
    }

    private void onCancelClicked(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean isBottomBarEnabled() {
        return false;
    }

    @Override
    public boolean isBackButtonEnabled() {
        return true;
    }

    @Override
    public boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deleteButton = findViewById(R.id.aad_delete_btn);
        setToolbarTitleView(findViewById(R.id.afs_toolbar_title));

        deleteButton.setOnClickListener(this::onDeleteClicked);
        View btnCancel = findViewById(R.id.afs_toolbar_cancel_text);
        btnCancel.setOnClickListener(this::onCancelClicked);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_auth_delete;
    }

    @Override
    public int getHomeIconRes() {
        return R.drawable.ic_back_accent_24dp;
    }
}
