/*
 * Exercises StationRepository's favourite toggle. Each changeFavStatus call reports its outcome
 * through a callback, and each outcome is awaited before the next call. The stored order is read
 * back both through DataContentProvider's stations table and through the repository's ordered
 * selection and getNextFav. A second toggle of the same station takes it out of the favourites
 * again.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static testsupport.Waits.await;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.hv.galsarel.data.providers.DataContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs with a plain Application instead of the one the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StationRepositoryTest {

    @Test
    public void favouritesAddedThroughTheRepositoryAreReadBackThroughTheProviderInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        StationRepository repository = new StationRepository();
        repository.setContext(context);
        // Collects each toggle's outcome: true when the station was added and false when it was
        // removed, as the assertions below expect.
        List<Boolean> results = new ArrayList<>();

        Station jazz = station("harbour-jazz", "Harbour Jazz");
        Station rock = station("north-rock", "North Rock FM");
        repository.changeFavStatus(jazz, "test", results::add, null);
        // Awaiting each result before the next toggle fixes the order of the positions: jazz
        // first, rock second.
        await(() -> results.size() == 1);
        repository.changeFavStatus(rock, "test", results::add, null);
        await(() -> results.size() == 2);
        assertEquals(Arrays.asList(true, true), results);

        List<String> names = new ArrayList<>();
        // Favourites are the rows whose position is set, read in ascending position order.
        try (Cursor cursor = context.getContentResolver().query(DataContentProvider.getContentUri(DataContentProvider.STATIONS),
                new String[]{"name"}, "position IS NOT NULL", null, "position ASC")) {
            while (cursor.moveToNext()) names.add(cursor.getString(0));
        }
        assertEquals(Arrays.asList("Harbour Jazz", "North Rock FM"), names);
        // The player asks for the next favourite with the station as stored, which has its position.
        Station storedJazz = repository.selectFavStationsOrdered().get(0);
        // The favourite after the first one in order is the second one, north-rock.
        assertEquals("north-rock", repository.getNextFav(storedJazz).uri);

        // A second toggle takes the station out of the favourites.
        repository.changeFavStatus(jazz, "test", results::add, null);
        await(() -> results.size() == 3);
        assertEquals(false, results.get(2));
        // Only north-rock is left after jazz is removed.
        assertEquals(1, repository.selectFavStationsOrdered().size());
    }

    private static Station station(String uri, String name) {
        Station station = new Station();
        station.uri = uri;
        station.name = name;
        return station;
    }
}
