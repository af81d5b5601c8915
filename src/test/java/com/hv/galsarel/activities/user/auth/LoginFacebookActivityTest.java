/*
 * Follows the Facebook sign-in from the login screen's button. The click's intent is captured and
 * used to build the sign-in activity, which must show its progress view and start the SDK's
 * FacebookActivity. A cancelled result fed back from that SDK screen must then finish the sign-in
 * activity.
 */
package com.hv.galsarel.activities.user.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookActivity;
import com.hv.galsarel.R;
import com.hv.galsarel.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginFacebookActivityTest {

    /**
     * The login screen's Facebook button opens the Facebook sign-in, which starts Facebook's own
     * screen and shows its progress; cancelled there (no Facebook app or network here), it closes.
     */
    @Test
    public void facebookButtonStartsFacebooksScreenAndACancelClosesIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.loginFacebook).performClick();
        Intent facebookIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginFacebookActivity.class.getName(), facebookIntent.getComponent().getClassName());

        Activity facebook = Robolectric.buildActivity(LoginFacebookActivity.class, facebookIntent).setup().get();
        // Advancing the main looper by 500 ms lets delayed work posted during setup run before the
        // progress view and the started intent are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(facebook.findViewById(R.id.aas_progress).isShown());
        Intent sdkIntent = shadowOf(facebook).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), sdkIntent.getComponent().getClassName());

        // The SDK intent is passed back as the request with RESULT_CANCELED and no data, as if the
        // user had backed out of Facebook's screen.
        shadowOf(facebook).receiveResult(sdkIntent, Activity.RESULT_CANCELED, null);
        assertTrue(facebook.isFinishing());
    }
}
