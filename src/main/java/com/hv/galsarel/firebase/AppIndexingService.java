package com.hv.galsarel.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.hv.galsarel.data.StationsItem;
import com.hv.galsarel.data.StationsTable;

import java.util.ArrayList;

/**
 * Sends every station that can be indexed to Firebase App Indexing. This runs on the IntentService
 * worker thread, so the database read stays off the UI thread.
 */
public class AppIndexingService extends IntentService {

    public AppIndexingService() {
        super("GalsarelAppIndexingService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        ArrayList<Indexable> indexableStations = new ArrayList<>();

        StationsTable stations = new StationsTable();
        stations.setContext(getApplicationContext());

        ArrayList<StationsItem> allStations = stations.selectList(null, null, null);
        if (allStations != null && allStations.size() > 0) {
            for (StationsItem item : allStations) {
                Indexable i = item.toIndexable();
                // Stations whose toIndexable returns null are skipped.
                if (i != null) {
                    indexableStations.add(i);
                }
            }
        }

        // update is only called when at least one station produced an Indexable.
        if (indexableStations.size() > 0) {
            Indexable[] indexesArr = new Indexable[indexableStations.size()];
            indexesArr = indexableStations.toArray(indexesArr);
            FirebaseAppIndex.getInstance().update(indexesArr);
        }

    }
}
