package com.hv.galsarel.activities.tv;

import analytics.ScreenName;

import login.GoogleLoginActivity;

/**
 * Adds only the screen name; all login behaviour comes from GoogleLoginActivity.
 */
@ScreenName(simpleActivityName = "Login Google")
public final class LoginGoogleActivityTV extends GoogleLoginActivity {
}
