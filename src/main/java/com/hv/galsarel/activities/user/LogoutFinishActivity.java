/*
 * Ends the logout flow. The done button, the navigation close action and the back key each set
 * RESULT_OK and finish. Because start uses FLAG_ACTIVITY_FORWARD_RESULT, that result reaches the
 * screen that requested a result at the start of the chain.
 */
package com.hv.galsarel.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hv.galsarel.R;

import base.BaseAsyncActivity;

import app.annotations.ActivityName;

@ActivityName(simpleActivityName = "Logout Finish")
public class LogoutFinishActivity extends BaseAsyncActivity {

    @Override
    public boolean handlesBackPress() {
        // Only reports true and sets nothing itself. The result and finish happen in
        // onBackPressed.
        return true;
    }

    public View.OnClickListener getNavigationClickListener() {
        return this::onCloseClick;
    }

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
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitleView(findViewById(R.id.topText));

        findViewById(R.id.done_btn).setOnClickListener(this::onDoneClick);
    }

    private void onCloseClick(View v) {
        setResult(RESULT_OK);
        finish();
    }

    private void onDoneClick(View v) {
        setResult(RESULT_OK);
        finish();
    }

    public static void start(Context context) {
        final Intent intent = new Intent(context, LogoutFinishActivity.class);
        // Keeps the forwarded result target from LogoutProgressActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    // region Overrides

    @Override
    public int getLayoutRes() {
        return R.layout.layout_logout_finish_activity;
    }

    @Override
    public int getHomeIconRes() {
        return R.drawable.ic_arrow_back;
    }
    // endregion
}
