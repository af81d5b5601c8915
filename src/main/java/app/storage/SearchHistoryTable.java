/*
 * Keeps a short search history. addToHistory trims the query, then either refreshes the timestamp
 * of a row with the same query or inserts a new row. It then prunes the table to the getShowLimit
 * newest rows by timestamp. Errors in either step are swallowed, and pruning runs even if the
 * upsert fails.
 */
package app.storage;

import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.data.Table;

@Table(name = "search_history", itemClass = SearchHistoryItem.class)
public class SearchHistoryTable extends ContentTable<SearchHistoryItem> {

    @Override
    public Uri getProviderUri() {
        return DataContentProvider.getContentUri(DataContentProvider.SEARCH_HISTORY);
    }

    public int getShowLimit() {
        return 5;
    }

    public void addToHistory(@NonNull SearchHistoryItem item) {
        try {
            item.trimQuery();

            // Matching on the trimmed text means "rock " and "rock" share one row.
            SearchHistoryItem existingInTable = selectOne(SearchHistoryItem.FIELD_SEARCH_HISTORY_QUERY, item.query);
            if (existingInTable != null) {
                existingInTable.timestamp = item.timestamp;
                update(existingInTable);
            } else {
                insert(item);
            }

        } catch (Exception ignore) {}

        trimOldEntries();
    }

    private void trimOldEntries() {
        try {
            // Deletes every row whose _id is not among the five with the newest timestamps; e.g.
            // after a sixth distinct search the oldest one is removed.
            String filter = BaseColumns._ID + " NOT IN(SELECT " + BaseColumns._ID + " FROM " + getTableName() + " ORDER BY " + SearchHistoryItem.FIELD_SEARCH_HISTORY_TIMESTAMP + " DESC LIMIT " + getShowLimit() + ")";
            delete(filter, null);
        } catch (Exception ignore) {}
    }

}
