/*
 * A queued sync operation holding a scope, an action, a data string and its creation time in
 * milliseconds.
 */
package app.storage;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.Column;

public class SyncQueueItem extends BaseEntry {

    public static final String FIELD_SYNC_QUEUE_TIMESTAMP = "timestamp";

    /**
     * Stamps the item with the current wall-clock milliseconds; scope and action are stored as
     * given, with no range check.
     */
    public static SyncQueueItem newInstance(int scope, int action, String data) {
        SyncQueueItem newItem = new SyncQueueItem();
        newItem.scope = scope;
        newItem.action = action;
        newItem.timestamp = System.currentTimeMillis();
        newItem.data = data;

        return newItem;
    }

    /**
     * Defaults to 1 both in Java and in the column's DEFAULT clause, so a row inserted without a
     * scope also gets 1.
     */
    @Column(extra = "DEFAULT 1")
    public Integer scope = 1;
    @Column
    public Integer action;
    @Column
    public Long timestamp;
    @Column
    public String data;

}
