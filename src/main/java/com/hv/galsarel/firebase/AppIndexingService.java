/*
 * Publishes each stored station that can become an index entry to Firebase App Indexing. For each
 * intent it loads all stations from the repository and converts each one, skipping any whose
 * conversion yields null. It then sends the rest in a single update call, and sends nothing when
 * no entries remain.
 */
package com.hv.galsarel.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

import app.storage.Station;
import app.storage.StationRepository;

import java.util.ArrayList;

public class AppIndexingService extends IntentService {

    public AppIndexingService() {
        super("GalsarelAppIndexingService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        ArrayList<Indexable> indexableStations = new ArrayList<>();

        StationRepository stations = new StationRepository();
        // The context is set before the selectList call below, which runs on the IntentService
        // worker thread.
        stations.setContext(getApplicationContext());

        ArrayList<Station> allStations = stations.selectList(null, null, null);
        if (allStations != null && allStations.size() > 0) {
            for (Station item : allStations) {
                Indexable i = item.toIndexable();
                if (i != null) {
                    indexableStations.add(i);
                }
            }
        }

        // An empty or null station list never reaches FirebaseAppIndex.update.
        if (indexableStations.size() > 0) {
            Indexable[] indexesArr = new Indexable[indexableStations.size()];
            // toArray fills the presized array, so three entries give a three-element array.
            indexesArr = indexableStations.toArray(indexesArr);
            FirebaseAppIndex.getInstance().update(indexesArr);
        }

    }
}
