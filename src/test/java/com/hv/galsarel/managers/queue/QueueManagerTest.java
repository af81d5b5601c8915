/*
 * Checks QueueManager's saved queue and its start-up queue under a plain Application, so only the
 * managers made here touch the stored files and prefs. The first test has one manager save a
 * three-station queue to queue.list and a second manager restore it, comparing neighbours and
 * hash. The second test stores two favourites through StationRepository in favourites mode and
 * expects the new manager's queue to follow their order. Both wait with await, because saving and
 * restoring happen on a worker.
 */
package com.hv.galsarel.managers.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Waits.await;

import android.app.Application;
import android.content.Context;

import com.hv.galsarel.proto.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.storage.Station;
import app.storage.StationRepository;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueueManagerTest {

    @Test
    public void aPlayQueueIsKeptAndRestoredByTheNextManager() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Station> stations = new ArrayList<>();
        // Three stations, each using its uri as its name.
        for (String uri : new String[]{"harbour-jazz", "north-rock", "pulse-dance"}) {
            Station station = new Station();
            station.uri = uri;
            station.name = uri;
            stations.add(station);
        }
        File saved = new File(context.getFilesDir(), "queue.list");
        QueueManager first = new QueueManager(context);
        // A manager restores its queue on its worker once made (at the app's start); a save queued
        // after that restore shows it is done, so the queue set next is not overwritten by it.
        first.setQueue(new ArrayList<>(), false);
        // The file appears only once the empty save has run, which comes after the restore queued
        // before it.
        await(saved::exists);
        first.setQueue(stations, false);
        // "[]" is two characters, so a longer file means the three-station save has been written,
        // not the empty one.
        await(() -> saved.length() > "[]".length());

        QueueManager restored = new QueueManager(context);
        // A new manager restores queue.list on its worker; hasQueue turns true once the restore is
        // done.
        await(restored::hasQueue);
        assertEquals(3, restored.getQueue().size());
        // Neighbours follow list order: after the first station comes the second, and before the
        // second comes the first.
        assertEquals("north-rock", restored.getNextItem(stations.get(0)).uri);
        assertEquals("harbour-jazz", restored.getPreviousItem(stations.get(1)).uri);
        // Equal hashes show the restored queue matches the one the first manager holds.
        assertTrue(restored.getQueueHash() == first.getQueueHash());
    }

    @Test
    public void inFavouritesModeTheStartQueueIsTheOrderedFavourites() {
        Context context = RuntimeEnvironment.getApplication();
        // Sets queue_behaviour to 1, the favourites mode this test is about.
        Prefs.getInstance(context).putInt("queue_behaviour", 1);
        StationRepository repository = new StationRepository();
        repository.setContext(context);
        List<Boolean> added = new ArrayList<>();
        for (String uri : new String[]{"harbour-jazz", "north-rock"}) {
            Station station = new Station();
            station.uri = uri;
            station.name = uri;
            // Captured for the lambda below as the number of callbacks expected once this station
            // is added.
            int count = added.size() + 1;
            // Each add waits for its callback before the next starts, so the favourites are stored
            // in this order.
            repository.changeFavStatus(station, "test", added::add, null);
            await(() -> added.size() == count);
        }

        QueueManager manager = new QueueManager(context);
        await(manager::hasQueue);
        assertEquals(2, manager.getQueue().size());
        // The item after the first must be the second favourite, which shows the queue keeps the
        // order they were added.
        assertEquals("north-rock", manager.getNextItem(manager.getQueue().get(0)).uri);
    }
}
