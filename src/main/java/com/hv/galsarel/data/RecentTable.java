package com.hv.galsarel.data;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.helpers.ThreadHelper;
import com.hv.galsarel.proto.data.DataTableAnnotation;
import com.hv.galsarel.proto.data.TableProto;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@DataTableAnnotation(name = "recent", itemClass = RecentItem.class)
public class RecentTable extends TableProto<RecentItem> {

    /**
     * A single thread runs the entry updates one after another, so two updates from this table
     * cannot both miss the row and insert duplicates.
     */
    private final ExecutorService exec =  Executors.newSingleThreadExecutor(ThreadHelper.createNamedFactory("RecentTable Task"));

    @Override
    public Uri getProviderUri() {
        return DataContentProvider.getContentUri(24);
    }

    private void trimAsync() {
        deleteAsync("_id NOT IN(SELECT _id FROM " + getTableName() + " ORDER BY " + RecentItem.FIELD_RECENT_PLAY_DATE + " DESC LIMIT 200)", null, new OnDeleteCallback() {
            @Override
            public void onDelete(int res) {
            }
        });
    }

    /**
     * Records that the station was played now, keeping one row per station_id.
     */
    public void updateRecentEntryAsync(@NonNull StationsItem station) {
        new AsyncTask<StationsItem, Void, Void>() {

            @Override
            protected Void doInBackground(StationsItem... params) {
                // A null station skips the update but still trims the table.
                if (params[0] != null) {
                    RecentItem recent = new RecentItem();
                    recent.station_id = params[0].id;
                    recent.station_name = params[0].name;
                    recent.play_date = System.currentTimeMillis();

                    // Update the existing entry first, insert only when none matched
                    ContentValues cv = new ContentValues();
                    cv.put(RecentItem.FIELD_RECENT_PLAY_DATE, recent.play_date);
                    // station.id must be non-null here, because it is turned into the selection
                    // argument.
                    int res = updateRaw(cv, RecentItem.FIELD_RECENT_STATION_ID + "=?"
                            , new String[] {recent.station_id.toString()});
                    if(res == 0) {
                        insert(recent);
                    }
                }

                // Runs after every update, capping the table at 200 rows by play_date.
                trimAsync();
                return null;
            }
        }.executeOnExecutor(exec, station);
    }

}
