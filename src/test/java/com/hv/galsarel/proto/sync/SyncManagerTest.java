/*
 * Checks end to end that a station marked as favourite by a signed-in user reaches the server's
 * list of that user's stations. A user is registered through RadioApi, and its response data is
 * passed to UserManager.login. The favourite is then toggled through StationRepository. The test
 * polls the server until the station's uri appears or 10 s pass.
 */
package com.hv.galsarel.proto.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import api.RadioApi;
import app.remote2.PlaylistResponse;
import app.storage.Station;
import app.storage.StationRepository;
import app.user.UserManager;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncManagerTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void aFavouriteOfASignedInUserIsQueuedAndSentToTheServer() {
        Context context = RuntimeEnvironment.getApplication();
        RadioApi api = RadioApi.with(context);
        // The registration response's data is handed straight to login, so the favourite toggled
        // below belongs to a signed-in user.
        UserManager.getInstance().login(context, api.userRegister("sync@example.com", "secret1", "Sync").getData());

        Station station = new Station();
        station.uri = "north-rock";
        station.name = "North Rock FM";
        StationRepository repository = new StationRepository();
        repository.setContext(context);
        // Toggling the favourite sends the ADD sync request through SyncManager.
        repository.changeFavStatus(station, "test", null, null);

        // Polls for up to 10 s, idling the main looper and yielding so that sync work on other
        // threads can progress. The assert inside the loop ends the test with its message once the
        // deadline has passed.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!savedOnServer(api, "north-rock")) {
            assertTrue("the favourite did not reach the server", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /**
     * Reads the user's stations back from the server and reports whether any item has the given
     * uri. A null response or a null item list counts as not saved yet, so the caller keeps
     * polling.
     */
    private static boolean savedOnServer(RadioApi api, String uri) {
        PlaylistResponse playlist = (PlaylistResponse) api.userStations().getData();
        if (playlist == null || playlist.items == null) return false;
        for (PlaylistResponse.PlaylistItem item : playlist.items) {
            if (uri.equals(item.uri)) return true;
        }
        return false;
    }
}
