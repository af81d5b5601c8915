/*
 * Binds the sync_queue table to SyncQueueItem rows through DataContentProvider;
 * syncQueueItemFinished removes a processed item by its row id.
 */
package app.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.data.Table;

@Table(
        name = "sync_queue",
        itemClass = SyncQueueItem.class
)
public class SyncQueueDao extends ContentTable<SyncQueueItem> {

    @Override
    public Uri getProviderUri() {
        return DataContentProvider.getContentUri(DataContentProvider.SYNC_QUEUE);
    }

    public boolean syncQueueItemFinished(@NonNull SyncQueueItem item) {
        // An item without an _id reports false; true means at least one row was deleted.
        if (item._id != null) {
            return deleteById(item._id) > 0;
        }

        return false;
    }
}
