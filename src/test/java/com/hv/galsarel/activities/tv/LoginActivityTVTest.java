package com.hv.galsarel.activities.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.hv.galsarel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import api.RadioApi;
import app.user.UserManager;
import testsupport.ServerRule;
import testsupport.Waits;

/**
 * Robolectric tests for the TV login screens, run against the ServerRule fake API. Each test
 * builds the login screen, clicks a method, and builds the next screen from the intent the click
 * started. The Google path ends with a failed sign-in result and checks the screen closes with the
 * error toast; the mail path registers an account first, then logs in with it and checks
 * UserManager.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTVTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void googleOnTheLoginScreenAsksGoogleSignInAndClosesWhenItFails() {
        LoginActivityTV activity = Robolectric.buildActivity(LoginActivityTV.class).setup().get();

        activity.findViewById(R.id.loginGoogle).performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        LoginGoogleActivityTV google = Robolectric.buildActivity(LoginGoogleActivityTV.class, started).setup().get();
        // The Google screen starts sign-in for a result; that intent is kept so the result can be
        // delivered to it.
        Intent signIn = Shadows.shadowOf(google).getNextStartedActivityForResult().intent;
        // The action string is what identifies the Google sign-in request.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());

        // The sign-in stand-in has no account: its result is a failed sign-in.
        Shadows.shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        // A failed sign-in must close the Google screen, show the Google login error toast, and
        // leave no user stored.
        assertTrue(google.isFinishing());
        assertEquals(google.getString(R.string.auth_login_error_google), ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().loadUserData(activity).isLoggedIn());
    }

    @Test
    public void signingInByMailLogsTheUserInAndCloses() {
        Context context = RuntimeEnvironment.getApplication();
        // The account has to be registered first, or the mail login would fail against the server.
        assertTrue(RadioApi.with(context).userRegister("tv@example.com", "secret1", "Tv User").isSuccess());
        LoginActivityTV login = Robolectric.buildActivity(LoginActivityTV.class).setup().get();
        login.findViewById(R.id.loginMail).performClick();
        Intent started = Shadows.shadowOf(login).getNextStartedActivity();

        LoginMailActivityTV activity = Robolectric.buildActivity(LoginMailActivityTV.class, started).setup().get();
        ((EditText) activity.findViewById(R.id.loginEdit)).setText("tv@example.com");
        ((EditText) activity.findViewById(R.id.passEdit)).setText("secret1");
        // Clicking login sends the entered mail and password; logging in completes asynchronously.
        activity.findViewById(R.id.login).performClick();

        // The mail screen closes only after the login has succeeded, so the user checks come after
        // this wait.
        Waits.waitFor(activity::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
        // The display name comes from the registered account, showing the profile was loaded after
        // login.
        assertEquals("Tv User", UserManager.getInstance().getDisplayName());
    }
}
