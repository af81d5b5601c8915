/*
 * Runs the main settings screen, whose content is the UserSettingsFragment2 returned from
 * createDataSource. Popup configs it receives open either a full-screen PopupWindowActivity or a
 * PopupWindowDialog. When BuildVariant.current() is 2, every intent that reaches the screen is
 * also checked for a Spotify authorization redirect, both the launch intent in onCreate and later
 * ones in onNewIntent. A redirect whose scheme and host match the string resources is parsed and
 * handed to handleSpotifyAuthResponse.
 */
package com.hv.galsarel.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hv.galsarel.R;
import com.hv.galsarel.activities.PopupWindowActivity;
import com.hv.galsarel.activities.PopupWindowDialog;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import settings.UserSettingsFragment2;

import app.annotations.ActivityName;
import base.BaseReportActivity;

import app.ads.PopupWindowConfig;

import variant.BuildVariant;

import app.fragments.BaseFragment;

@ActivityName(simpleActivityName = "Settings")
public class SettingsActivity extends BaseReportActivity {

    @Override
    public void onPopupConfig(PopupWindowConfig config) {
        super.onPopupConfig(config);
        // A config with a null type opens nothing. Type 2 opens the dialog form, and any other
        // value, such as 1 or 3, opens the activity form.
        if (config.type != null) {
            if (config.type != 2) {
                PopupWindowActivity.startWithConfig(this, config);
            } else {
                PopupWindowDialog.startWithConfig(this, config);
            }
        }
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch intent does not pass through onNewIntent on its own. Forwarding it here means
        // a redirect that creates the screen is handled the same way as one delivered to an
        // instance that is already running.
        if (BuildVariant.current() == 2) {
            onNewIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (BuildVariant.current() == 2) {
            if (intent != null && intent.getData() != null) {
                String redirectScheme = getResources().getString(R.string.spotify_redirect_scheme);
                String redirectHost = getResources().getString(R.string.spotify_redirect_host);
                // Both the scheme and the host must match. TextUtils.equals also counts two nulls
                // as equal.
                if (TextUtils.equals(redirectScheme, intent.getData().getScheme()) && TextUtils.equals(redirectHost, intent.getData().getHost())) {
                    AuthorizationResponse authResult = AuthorizationResponse.fromUri(intent.getData());
                    // A null parse result is dropped without calling the handler.
                    if (authResult != null) {
                        handleSpotifyAuthResponse(authResult);
                    }
                }
            }
        }
    }

    @Override
    public BaseFragment createDataSource() {
        return new UserSettingsFragment2();
    }
}
