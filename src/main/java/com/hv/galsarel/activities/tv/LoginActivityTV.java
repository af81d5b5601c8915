/*
 * Offers the TV sign-in choices and closes itself once a user is logged in. Four buttons do the
 * work: two open the Google or mail login screens, one resets the stored TV login and closes, and
 * one restores purchases through the inherited purchase flow and toasts the outcome. The login
 * screens are started on top of this one, so onResume is where a completed login is noticed.
 */
package com.hv.galsarel.activities.tv;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.annotations.ActivityName;

import app.user.UserManager;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.prefs.Prefs;

import app.cover.ToastUtils;
import ui.TvPurchaseActivity;

@ActivityName(simpleActivityName = "Login")
public final class LoginActivityTV extends TvPurchaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_login);
        ((ImageView) findViewById(R.id.bg)).setImageResource(R.drawable.rio_activity_bg);

        // The handlers are static and take the activity as a parameter, so each lambda passes this
        // explicitly.
        findViewById(R.id.loginGoogle).setOnClickListener(v -> onLoginGoogleClick(this, v));
        findViewById(R.id.loginMail).setOnClickListener(v -> onLoginMailClick(this, v));
        findViewById(R.id.reset).setOnClickListener(v -> onResetClick(this, v));
        findViewById(R.id.restore).setOnClickListener(v -> onRestoreClick(this, v));
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, including after a login activity finishes, so a
        // successful sign-in closes this screen as well.
        if (UserManager.getInstance().loadUserData(this).isLoggedIn()) {
            finish();
        }
    }

    private static final void onLoginGoogleClick(LoginActivityTV activity, View v) {
        activity.startActivity(new Intent(activity, LoginGoogleActivityTV.class));
    }

    private static final void onLoginMailClick(LoginActivityTV activity, View v) {
        activity.startActivity(new Intent(activity, LoginMailActivityTV.class));
    }

    private static final void onResetClick(LoginActivityTV activity, View v) {
        Prefs.get(activity.getApplicationContext()).resetTvLogin();
        activity.finish();
    }

    private static final void onRestoreClick(LoginActivityTV activity, View v) {
        // The tag and the current time go to the inherited restorePurchases, whose callback
        // receives a result code and an optional message.
        activity.restorePurchases("tv_login", System.currentTimeMillis(), (resultCode, message) -> onRestoreResult(activity, resultCode, message));
    }

    private static final void onRestoreResult(LoginActivityTV activity, int resultCode, String message) {
        // Code 0 counts as success and any other code as an error. In both cases a non-empty
        // message from the callback replaces the default string.
        if (resultCode == 0) {
            ToastUtils.showToast(activity, TextUtils.isEmpty(message) ? activity.getString(R.string.settings_toast_purchases_restored) : message, false);
        } else {
            ToastUtils.showToast(activity, TextUtils.isEmpty(message) ? activity.getString(R.string.settings_toast_purchases_restore_error) : message, false);
        }
    }
}
