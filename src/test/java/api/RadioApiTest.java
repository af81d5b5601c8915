/*
 * Robolectric tests of RadioApi against the ServerRule test server. A station lookup and a search
 * return the server's stations, and a refused call comes back as a failed response carrying its
 * HTTP code. A retry after a token refresh keeps the retry's failure, and HttpCall reads a long
 * multi-byte body without breaking characters.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;

import http.HttpCall;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.remote2.JsonListResponse;
import app.remote2.UserAuthData;
import app.user.UserManager;
import responses.ApiResponse;
import responses.ModernSearchResponse;
import responses.StationResponse;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadioApiTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void aStationLookupAndASearchReturnTheServersStations() {
        Context context = RuntimeEnvironment.getApplication();
        // This local api, the RadioApi client, hides the rule field of the same name inside the
        // test.
        RadioApi api = RadioApi.with(context);

        StationResponse station = api.getStationStreams("harbour-jazz");
        assertTrue(station.isSuccess());
        assertEquals("Harbour Jazz", station.getData().name);

        ModernSearchResponse search = api.getModernSearchQuery("jazz");
        assertTrue(search.isSuccess());
        // The search data is a list of modules, and each module holds its stations in an items
        // array, so this reads the first station of the first module.
        JsonObject firstModule = ((JsonListResponse) search.getData()).items.get(0);
        JsonObject firstStation = firstModule.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("harbour-jazz", firstStation.get("uri").getAsString());
    }

    @Test
    public void aCallTheServerRefusesIsAFailedCallWithItsCode() {
        // Nobody is signed in, so the profile call is refused; the retry after a 401 changes nothing.
        ApiResponse me = RadioApi.with(RuntimeEnvironment.getApplication()).userMe();
        assertFalse(me.isSuccess());
        // The refusal is reported through the response object rather than thrown.
        assertEquals(401, me.getResponseCode());
    }

    @Test
    public void aRetryThatFailsAfterTheTokenRefreshIsAFailedCall() {
        // The access token has run out: the refresh renews it, and the retry is refused (empty name).
        Context context = RuntimeEnvironment.getApplication();
        RadioApi api = RadioApi.with(context);
        // Registering returns auth data that login stores, which gives the refresh a real refresh
        // token to use.
        UserManager users = UserManager.getInstance().login(context, api.userRegister("ada@example.com", "secret1", "Ada").getData());
        users.setTokens("expired", users.getRefreshToken(), "Bearer");
        ApiResponse renamed = api.userChangeName("");
        assertEquals(422, renamed.getResponseCode());
        // The caller sees the failed retry's response code, and its network response keeps an
        // exception.
        assertNotNull(renamed.getNetworkResponse().exception);
    }

    @Test
    public void aLongNonAsciiAnswerReadByHttpCallComesBackWhole() throws Exception {
        // 60 KB of three-byte characters: the reads end inside some of them.
        String name = "\u20ac".repeat(20000);
        // The name is set at registration, so the token refresh answer carries it back as
        // display_name.
        String refreshToken = RadioApi.with(RuntimeEnvironment.getApplication())
                .userRegister("ada@example.com", "secret1", name).getData().refresh_token;
        // HttpCall is built directly on the API root, outside RadioApi, so its own reading of the
        // body is what is tested.
        HttpCall call = new HttpCall.HttpCallBuilder()
                .url(RadioApi.getApiRootUrl() + "user/token/refresh?refresh_token=" + refreshToken).build();
        call.execute();
        assertEquals(name, call.parseJson(UserAuthData.class).display_name);
        call.close();
    }
}
