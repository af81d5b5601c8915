/*
 * Lets the user choose between a plain logout and a logout that also removes data. Both buttons
 * hand off to LogoutProgressActivity with the matching removeData flag and finish this screen, so
 * the flow does not return here.
 */
package com.hv.galsarel.activities.user;

import android.os.Bundle;
import android.view.View;

import com.hv.galsarel.R;

import base.BaseAsyncActivity;

import app.annotations.ActivityName;

@ActivityName(simpleActivityName = "Logout")
public class LogoutActivity extends BaseAsyncActivity {

    @Override
    public boolean showsNavigation() {
        return false;
    }

    @Override
    public boolean showsBackButton() {
        return false;
    }

    @Override
    public boolean showsMiniPlayer() {
        return false;
    }

    @Override
    public boolean isAuthScreen() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitleView(findViewById(R.id.topText));

        findViewById(R.id.logout_btn).setOnClickListener(this::onLogoutClick);
        findViewById(R.id.logout_clear_btn).setOnClickListener(this::onLogoutAndRemoveDataClick);
    }

    private void onLogoutClick(View v) {
        // LogoutProgressActivity.start sets FLAG_ACTIVITY_FORWARD_RESULT, so this screen's result
        // target moves on to the progress screen.
        LogoutProgressActivity.start(this, false);
        finish();
    }

    private void onLogoutAndRemoveDataClick(View v) {
        // The same hand-off as onLogoutClick, but with removeData true so the progress screen
        // clears station positions before logging out.
        LogoutProgressActivity.start(this, true);
        finish();
    }

    // region Overrides

    @Override
    public int getLayoutRes() {
        return R.layout.layout_logout_activity;
    }

    @Override
    public int getHomeIconRes() {
        return R.drawable.ic_arrow_back;
    }
    // endregion
}
