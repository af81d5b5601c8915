/*
 * Shows the confirmation that ends a multi-screen flow. The "resultMessage" extra fills the title
 * view, and the screen name comes from the "simpleName" extra. If a "mail" extra was given, the
 * confirm button continues to LoginMailActivity with that address; otherwise it sets RESULT_OK.
 * Both back handlers and confirm finish the screen. Because startWithMessage sets
 * FLAG_ACTIVITY_FORWARD_RESULT, the result goes to whoever started the launching screen for a
 * result.
 */
package com.hv.galsarel.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hv.galsarel.R;
import com.hv.galsarel.activities.user.auth.LoginMailActivity;

import base.BaseAsyncActivity;

public class ActionFinishActivity extends BaseAsyncActivity {

    /**
     * Stays null unless the "mail" extra is present, and it decides which branch onConfirmClick
     * takes.
     */
    private String mail;

    // region Screen overrides

    @Override
    public boolean handlesBackPress() {
        // Each query of this method both sets RESULT_OK and finishes, rather than only reporting
        // that back is handled.
        setResult(RESULT_OK);
        finish();
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_action_finish_activity;
    }

    @Override
    public int getHomeIconRes() {
        return R.drawable.ic_arrow_back;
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
    public String getScreenName() {
        // Returns null when there is no intent or no "simpleName" extra. startWithMessage always
        // puts that extra, though its value may itself be null.
        return getIntent() != null && getIntent().hasExtra("simpleName") ? getIntent().getStringExtra("simpleName") : null;
    }
    // endregion

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView topView = findViewById(R.id.topText);
        setToolbarTitleView(topView);
        if (getIntent() != null) {
            if (getIntent().hasExtra("resultMessage")) {
                topView.setText(getIntent().getStringExtra("resultMessage"));
            }
            if (getIntent().hasExtra("mail")) {
                mail = getIntent().getStringExtra("mail");
            }
        }

        findViewById(R.id.confirm_button).setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View v) {
        // The mail branch calls no setResult, so the forwarded result stays at Android's default
        // RESULT_CANCELED.
        if (mail != null) {
            LoginMailActivity.start(this, mail);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    public static void start(Context context, String text) {
        // The single string becomes the "simpleName" screen-name extra, not the message. Message
        // and mail are both null, so the title text is not set from the intent.
        startWithMessage(context, null, null, text);
    }

    public static void startWithMessage(Context context, String text, String mail, String name) {
        Intent intent = new Intent(context, ActionFinishActivity.class);
        // Passes this screen's result target on from the caller, so RESULT_OK reaches whoever
        // started the caller for a result.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        if (text != null) {
            intent.putExtra("resultMessage", text);
        }
        if (mail != null) {
            intent.putExtra("mail", mail);
        }
        intent.putExtra("simpleName", name);
        context.startActivity(intent);
    }
}
