package com.hv.galsarel.activities.tv;

import app.annotations.ActivityName;

import com.hv.galsarel.activities.user.auth.LoginGoogleActivity;

/**
 * Adds only the screen name; all login behaviour comes from LoginGoogleActivity.
 */
@ActivityName(simpleActivityName = "Login Google")
public final class LoginGoogleActivityTV extends LoginGoogleActivity {
}
