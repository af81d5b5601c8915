package com.hv.galsarel.data;

import android.net.Uri;

import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.data.Table;

@Table(name = "history", itemClass = HistoryItem.class)
public class HistoryTable extends ContentTable<HistoryItem> {

    @Override
    public Uri getProviderUri() {
        return DataContentProvider.getContentUri(17);
    }

    /**
     * Keeps the 200 rows with the latest play_date and deletes every other row. The deleted count
     * is ignored.
     */
    public void trimHistoryAsync() {
        deleteAsync("_id NOT IN(SELECT _id FROM " + getTableName() + " ORDER BY " + HistoryItem.FIELD_HISTORY_PLAY_DATE + " DESC LIMIT 200)", null, null);
    }

}
