/*
 * Signs the user in with a Google account and trades its ID token for an app session through
 * OAuthTask. onCreate gets a sign-in client from UserManager and starts its sign-in intent with
 * request code 1002. onActivityResult handles that code, reading the account and its ID token.
 * OAuthTask reports back through onResult, which opens the success screen or toasts an error, and
 * onFinished, which drops the task reference. Failures toast and finish, except a RESULT_CANCELED
 * outcome, which finishes silently.
 */
package com.hv.galsarel.activities.user.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bugsnag.android.Severity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.hv.galsarel.R;
import com.hv.galsarel.activities.user.ActionFinishActivity;

import com.hv.galsarel.proto.ActivityThemed;

import app.annotations.ActivityName;

import app.cover.ToastUtils;

import auth.AuthListener;
import app.auth.OAuthTask;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import app.theme.ThemeHelper;

import app.user.UserManager;


import util.log.LogHelper;
import util.log.LogHelper.TagBuilder;

@ActivityName(simpleActivityName = "Login Google")
public class LoginGoogleActivity extends ActivityThemed implements AuthListener {

    private final TagBuilder logger = LogHelper.create("LoginGoogleActivity");

    private MaterialProgressBar progressBar;
    public OAuthTask sessionTask;
    private boolean loginSucceeded = false;

    public boolean usesBottomBar() {
        return true;
    }

    public boolean showsBackButton() {
        return true;
    }

    public boolean usesDrawer() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 1002, the request code passed in onCreate, is handled; results for any other code
        // are ignored.
        switch (requestCode) {
            case 1002:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (task.isSuccessful()) {
                    GoogleSignInAccount account = task.getResult();
                    // Cancels an earlier exchange before a new one starts, so only one OAuthTask
                    // reports to this listener.
                    if (sessionTask != null) sessionTask.cancel();

                    String token = account.getIdToken();
                    // A successful sign-in can still lack an ID token; with none there is nothing
                    // to exchange, so the Google error is shown and the screen closes.
                    if (!TextUtils.isEmpty(token)) {
                        sessionTask = new OAuthTask(this, 2).startLogin(token);
                    } else {
                        ToastUtils.showToast(this, R.string.auth_login_error_google, false);
                        finish();
                    }
                } else {
                    // A RESULT_CANCELED outcome skips both logging and the toast, but the screen
                    // still finishes.
                    if (resultCode != RESULT_CANCELED) {
                        Exception exception = task.getException();
                        if (exception != null) {
                            logging2.Logger.logError(exception, Severity.WARNING);
                        }
                        ToastUtils.showToast(this, R.string.auth_login_error_google, false);
                    }
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (loginSucceeded) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_social);
        getWindow().getDecorView().setBackgroundColor(ThemeHelper.getBackgroundColor(this));

        progressBar = findViewById(R.id.aas_progress);

        GoogleSignInClient client = UserManager.getGoogleSignInClient(this);
        // A null client means sign-in cannot start, so the Google error is shown and the screen
        // closes at once.
        if (client != null) {
            progressBar.setVisibility(View.VISIBLE);
            startActivityForResult(client.getSignInIntent(), 1002);
        } else {
            ToastUtils.showToast(this, R.string.auth_login_error_google, false);
            finish();
        }
    }

    @Override
    public void onResult(boolean isSuccess, String errorMessage) {
        if (isSuccess) {
            loginSucceeded = true;
            progressBar.setVisibility(View.GONE);
            ActionFinishActivity.start(this, "Login Google Success");
            finish();
        } else {
            // Falls back to the generic Google error text when OAuthTask passes an empty or null
            // message.
            String message = TextUtils.isEmpty(errorMessage) ? getResources().getString(R.string.auth_login_error_google) : errorMessage;
            ToastUtils.showToast(getApplicationContext(), message, false);
            finish();
        }
    }

    @Override
    public void onFinished() {
        // Clearing the field makes the null check in onActivityResult skip cancel on a task that
        // has already ended.
        sessionTask = null;
    }
}
