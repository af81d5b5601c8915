package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.hv.galsarel.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import api.RadioApi;
import responses.AuthResponse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserManagerTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(RadioApi.API_ROOT_PROPERTY, server.root());
    }

    @After
    public void stopServer() {
        System.clearProperty(RadioApi.API_ROOT_PROPERTY);
        server.stop();
    }

    @Test
    public void registeringSignsTheUserInWithTheServersProfile() {
        Context context = RuntimeEnvironment.getApplication();
        RadioApi api = RadioApi.with(context);

        AuthResponse registered = api.userRegister("ada@example.com", "secret1", "Ada");
        assertTrue(registered.isSuccess());
        UserManager users = UserManager.getInstance().login(context, registered.getData()).init(context);
        assertTrue(users.isLoggedIn());
        assertTrue(users.updateFromProfile(context, RadioApi.with(context).userMe()));
        assertEquals("Ada", users.getDisplayName());

        assertTrue(api.userLogin("ada@example.com", "secret1").isSuccess());
        assertFalse(api.userLogin("ada@example.com", "wrong-password").isSuccess());
    }
}
