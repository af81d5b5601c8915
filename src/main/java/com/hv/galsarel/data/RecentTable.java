package com.hv.galsarel.data;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.data.providers.DataContentProvider;
import app.cover.ThreadUtils;
import app.storage.Station;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.data.Table;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Table(name = "recent", itemClass = RecentItem.class)
public class RecentTable extends ContentTable<RecentItem> {

    /**
     * A single thread runs the entry updates one after another, so two updates from this table
     * cannot both miss the row and insert duplicates.
     */
    private final ExecutorService exec =  Executors.newSingleThreadExecutor(ThreadUtils.createPriorityThreadFactory("RecentTable Task"));

    @Override
    public Uri getProviderUri() {
        return DataContentProvider.getContentUri(DataContentProvider.RECENT);
    }

    private void trimAsync() {
        deleteAsync("_id NOT IN(SELECT _id FROM " + getTableName() + " ORDER BY " + RecentItem.FIELD_RECENT_PLAY_DATE + " DESC LIMIT 200)", null, null);
    }

    /**
     * Records that the station was played now, keeping one row per uri, then runs onDone on the
     * main thread. sourceTag goes to the provider as "source", which decides whether the recent
     * list is told of the change.
     */
    public void updateRecentEntryAsync(@NonNull Station station, @Nullable Runnable onDone, @Nullable String sourceTag) {
        exec.execute(() -> {
            if (station.uri != null) {
                RecentItem recent = new RecentItem();
                recent.uri = station.uri;
                recent.station_name_local = station.name;
                recent.station_logo_local = station.logo_small;
                recent.play_date = System.currentTimeMillis();

                // Update the existing entry first, insert only when none matched
                ContentValues cv = new ContentValues();
                cv.put(RecentItem.FIELD_RECENT_PLAY_DATE, recent.play_date);
                cv.put("station_name_local", recent.station_name_local);
                cv.put("station_logo_local", recent.station_logo_local);
                cv.put("source", sourceTag);
                int updatedRows = updateRaw(cv, "uri=?", new String[]{recent.uri}, false);
                if (updatedRows == 0) {
                    insert(recent);
                }
            }

            // Runs after every update, capping the table at 200 rows by play_date.
            trimAsync();
            if (onDone != null) {
                new Handler(Looper.getMainLooper()).post(onDone);
            }
        });
    }

}
