package com.hv.galsarel.activities.tv;

import app.annotations.ActivityName;

import login.GoogleLoginActivity;

/**
 * Adds only the screen name; all login behaviour comes from GoogleLoginActivity.
 */
@ActivityName(simpleActivityName = "Login Google")
public final class LoginGoogleActivityTV extends GoogleLoginActivity {
}
