package com.hv.galsarel.activities.tv;

import static com.hv.galsarel.activities.tv.TvTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.hv.galsarel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.RadioApi;
import app.user.UserManager;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTVTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void theLoginScreenOffersGoogleAndMail() {
        LoginActivityTV activity = Robolectric.buildActivity(LoginActivityTV.class).setup().get();

        activity.findViewById(R.id.loginGoogle).performClick();
        assertEquals(LoginGoogleActivityTV.class.getName(), TvTestSupport.nextStarted(activity));
        activity.findViewById(R.id.loginMail).performClick();
        assertEquals(LoginMailActivityTV.class.getName(), TvTestSupport.nextStarted(activity));
    }

    @Test
    public void signingInByMailLogsTheUserInAndCloses() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(RadioApi.with(context).userRegister("tv@example.com", "secret1", "Tv User").isSuccess());

        LoginMailActivityTV activity = Robolectric.buildActivity(LoginMailActivityTV.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginEdit)).setText("tv@example.com");
        ((EditText) activity.findViewById(R.id.passEdit)).setText("secret1");
        activity.findViewById(R.id.login).performClick();

        await(activity::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("Tv User", UserManager.getInstance().getDisplayName());
    }
}
