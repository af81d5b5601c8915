/*
 * Gives the history table its provider URI, appends a row for each played track and caps the table
 * at the 200 newest rows by play_date.
 */
package com.hv.galsarel.data;

import android.net.Uri;

import androidx.annotation.NonNull;

import app.player3.TrackTitle;
import app.storage.Station;

import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.data.Table;

@Table(name = "history", itemClass = HistoryItem.class)
public class HistoryTable extends ContentTable<HistoryItem> {

    @Override
    public Uri getProviderUri() {
        return DataContentProvider.getContentUri(DataContentProvider.HISTORY);
    }

    public void trimHistoryAsync() {
        // Deletes every row whose _id is not among the 200 with the latest play_date; with 200
        // rows or fewer, nothing is deleted.
        deleteAsync("_id NOT IN(SELECT _id FROM " + getTableName() + " ORDER BY " + HistoryItem.FIELD_HISTORY_PLAY_DATE + " DESC LIMIT 200)", null, null);
    }

    /**
     * Adds a row for the track the station plays now, then trims the history.
     */
    public void updateHistoryEntryAsync(@NonNull Station station, @NonNull TrackTitle track) {
        HistoryItem item = new HistoryItem();
        item.uri = station.uri;
        item.station_name_local = station.name;
        item.station_logo_local = station.logo_small;
        item.title_raw = track.getRawTitle();
        item.song_author = track.getArtist();
        item.song_title = track.getTitle();
        item.play_date = System.currentTimeMillis();
        // Trimming waits for the insert callback, so the new row, stamped with the current time,
        // counts among the newest.
        insertAsync(item, localId -> trimHistoryAsync());
    }

}
