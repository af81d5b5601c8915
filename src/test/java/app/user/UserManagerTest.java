/*
 * Registers a user on the stub server through RadioApi, logs the returned data into the
 * UserManager singleton, and refreshes it from the userMe profile. It then checks that the same
 * credentials log in and a wrong password does not.
 */
package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import api.RadioApi;
import responses.AuthResponse;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserManagerTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void registeringSignsTheUserInWithTheServersProfile() {
        Context context = RuntimeEnvironment.getApplication();
        // This local api hides the ServerRule field of the same name for the rest of the method.
        RadioApi api = RadioApi.with(context);

        AuthResponse registered = api.userRegister("ada@example.com", "secret1", "Ada");
        assertTrue(registered.isSuccess());
        // login and init are chained on the singleton, with init returning the instance used
        // below.
        UserManager users = UserManager.getInstance().login(context, registered.getData()).init(context);
        assertTrue(users.isLoggedIn());
        assertTrue(users.updateFromProfile(context, RadioApi.with(context).userMe()));
        // Ada is the name given at registration, read back after the profile update.
        assertEquals("Ada", users.getDisplayName());

        assertTrue(api.userLogin("ada@example.com", "secret1").isSuccess());
        assertFalse(api.userLogin("ada@example.com", "wrong-password").isSuccess());
    }
}
