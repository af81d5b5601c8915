/*
 * Signs the user in with a Facebook account and exchanges the Facebook access token for an app
 * session through OAuthTask. On create it registers itself as the login callback. If a Facebook
 * token is already stored, that token is refreshed and sent to OAuthTask; otherwise the Facebook
 * login dialog opens after a short delay. Facebook's outcome reaches onSuccess, onCancel or
 * onError because onActivityResult forwards to facebookCallbackManager, and OAuthTask then reports
 * through onResult and onFinished. The canNavigateBack flag makes back presses do nothing while a
 * login dialog is pending.
 */
package com.hv.galsarel.activities.user.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.hv.galsarel.R;
import com.hv.galsarel.activities.user.ActionFinishActivity;

import com.hv.galsarel.proto.ActivityThemed;

import app.annotations.ActivityName;

import app.cover.ToastUtils;

import java.util.Arrays;

import auth.AuthListener;
import app.auth.OAuthTask;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import app.theme.ThemeHelper;

import util.log.LogHelper;
import util.log.LogHelper.TagBuilder;

@ActivityName(simpleActivityName = "Login Facebook")
public class LoginFacebookActivity extends ActivityThemed implements FacebookCallback<LoginResult>, AuthListener {

    private final TagBuilder logger = LogHelper.create("LoginFacebookActivity");

    private final String permission = "email";
    private MaterialProgressBar progressBar;

    public OAuthTask sessionTask;
    public CallbackManager facebookCallbackManager;
    /**
     * Set once the app session login succeeds; back then finishes with RESULT_OK instead of the
     * default back handling.
     */
    private boolean loginSucceeded = false;
    /**
     * Cleared when a Facebook login dialog is launched and set again by onResult or onFinished;
     * while cleared, onBackPressed returns at once.
     */
    private boolean canNavigateBack = true;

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
        // Without this forward the Facebook SDK never delivers the login outcome to this
        // activity's FacebookCallback methods.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!canNavigateBack) return;
        if (loginSucceeded) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_social);
        getWindow().getDecorView().setBackgroundColor(ThemeHelper.getBackgroundColor(this));

        progressBar = findViewById(R.id.aas_progress);

        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbackManager, this);

        if (AccessToken.getCurrentAccessToken() != null) {
            // Cancels any running exchange so that only one OAuthTask at a time reports to this
            // listener.
            if (sessionTask != null) sessionTask.cancel();

            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                    sessionTask = new OAuthTask(LoginFacebookActivity.this, 1).startLogin(accessToken.getToken());
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException exception) {
                    // A failed refresh falls back to a fresh interactive login, so back is blocked
                    // just as in startFacebookLogin.
                    canNavigateBack = false;
                    LoginManager.getInstance().logInWithReadPermissions(LoginFacebookActivity.this, Arrays.asList(permission));
                }
            });
        } else {
            // Opens the dialog after 500 ms; startFacebookLogin returns early if the activity is
            // finishing by then.
            new Handler().postDelayed(this::startFacebookLogin, 500);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the callback so LoginManager stops holding this destroyed activity as its
        // listener.
        LoginManager.getInstance().unregisterCallback(facebookCallbackManager);
        super.onDestroy();
    }

    @Override
    public void onError(FacebookException exception) {
        String message = getString(R.string.auth_login_error_social);
        // Only this exact exception message maps to the request error string; any other Facebook
        // error shows the generic social login error.
        if ("net::ERR_INTERNET_DISCONNECTED".equals(exception.getMessage())) {
            message = getString(R.string.auth_error_request);
        }
        ToastUtils.showShortToast(getApplicationContext(), message);
        finish();
    }

    @Override
    public void onResult(boolean isSuccess, String errorMessage) {
        canNavigateBack = true;
        if (isSuccess) {
            loginSucceeded = true;
            progressBar.setVisibility(View.GONE);
            ActionFinishActivity.start(this, "Login Facebook Success");
            finish();
        } else {
            String message = TextUtils.isEmpty(errorMessage) ? getResources().getString(R.string.auth_login_error_social) : errorMessage;
            ToastUtils.showToast(getApplicationContext(), message, false);
            finish();
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Replaces any exchange already running with one for the newly granted token.
        if (sessionTask != null) sessionTask.cancel();

        loginResult.getRecentlyGrantedPermissions().contains(permission);

        sessionTask = new OAuthTask(this, 1).startLogin(loginResult.getAccessToken().getToken());
    }

    @Override
    public void onFinished() {
        // Clearing the field makes later null checks skip cancel on a task that has already ended.
        sessionTask = null;
        canNavigateBack = true;
    }

    private void startFacebookLogin(){
        if (isFinishing()) return;

        progressBar.setVisibility(View.VISIBLE);
        canNavigateBack = false;
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permission));
    }
}
