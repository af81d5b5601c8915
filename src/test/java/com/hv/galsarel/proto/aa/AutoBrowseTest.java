/*
 * Connects a MediaBrowserCompat client to PlayerService after storing one favourite and one
 * recently played station. Robolectric does not bind services by itself, so the test registers the
 * service's onBind result for the browse intent. The client subscribes to the root and maps row
 * titles to media ids. It then subscribes to the Favourites and Recently played rows and checks
 * the first item of each. Each step that completes through a callback is waited for with waitFor.
 */
package com.hv.galsarel.proto.aa;

import static org.junit.Assert.assertEquals;
import static testsupport.Waits.waitFor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;

import com.hv.galsarel.data.RecentTable;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.services.PlayerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.storage.Station;
import app.storage.StationRepository;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class AutoBrowseTest {

    @Rule
    public final ServerRule api = new ServerRule();

    /** A media browser client (Android Auto) sees the favourite and the recent station under the root. */
    @Test
    public void browserListsFavouritesAndRecentStations() {
        Context context = RuntimeEnvironment.getApplication();
        // Marks the terms as accepted before the service is created.
        Prefs.getInstance(context).putBoolean("terms_accepted", true);
        // Both writes report into the same list, so a size of 2 means both are stored.
        List<Boolean> done = new ArrayList<>();
        StationRepository favourites = new StationRepository();
        favourites.setContext(context);
        favourites.changeFavStatus(station("harbour-jazz", "Harbour Jazz"), "test", done::add, null);
        RecentTable recents = new RecentTable();
        recents.setContext(context);
        // The recent entry's callback takes no argument, so it adds true itself.
        recents.updateRecentEntryAsync(station("north-rock", "North Rock FM"), () -> done.add(true), "test");
        waitFor(() -> done.size() == 2);

        ComponentName component = new ComponentName(context, PlayerService.class);
        // Only create() runs; the service is not started, only used to answer the bind.
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class).create();
        Intent browse = new Intent("android.media.browse.MediaBrowserService").setComponent(component);
        // Maps the browse intent to the binder from onBind, so the client's bindService reaches
        // this service instance.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                browse, component, controller.get().onBind(browse));
        // The connection callback does nothing; the connection is confirmed by polling isConnected
        // instead.
        MediaBrowserCompat browser = new MediaBrowserCompat(context, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        waitFor(browser::isConnected);

        Map<String, List<MediaItem>> children = new HashMap<>();
        // One callback serves every subscription and stores results by parentId, so each parent's
        // children stay apart.
        MediaBrowserCompat.SubscriptionCallback callback = new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaItem> items) {
                children.put(parentId, items);
            }
        };
        browser.subscribe(browser.getRoot(), callback);
        waitFor(() -> children.containsKey(browser.getRoot()));
        // Maps each row's shown title to its media id; if two titles were equal, the last would
        // win.
        Map<String, String> rows = new HashMap<>();
        for (MediaItem item : children.get(browser.getRoot())) {
            rows.put(String.valueOf(item.getDescription().getTitle()), item.getMediaId());
        }
        // Child ids come from the root's listing rather than being written into the test.
        browser.subscribe(rows.get("Favourites"), callback);
        browser.subscribe(rows.get("Recently played"), callback);
        waitFor(() -> children.containsKey(rows.get("Favourites")) && children.containsKey(rows.get("Recently played")));

        // Only the first child of each row is checked.
        assertEquals("Harbour Jazz", children.get(rows.get("Favourites")).get(0).getDescription().getTitle());
        assertEquals("North Rock FM", children.get(rows.get("Recently played")).get(0).getDescription().getTitle());
    }

    private static Station station(String uri, String name) {
        Station station = new Station();
        station.uri = uri;
        station.name = name;
        return station;
    }
}
