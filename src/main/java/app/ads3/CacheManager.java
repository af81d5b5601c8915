/*
 * Keeps saved Parcelable view states keyed by item id, plus weak references to live state holders
 * whose state is not saved yet. track registers a holder, flushPending copies the state of each
 * holder still reachable into the saved map and then empties the pending set, and put stores a
 * state directly while dropping any pending entry for that id, so a later flush cannot overwrite
 * it. All methods lock on the instance.
 */
package app.ads3;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import app.holders.BaseStateHolder;
import util.log.LogHelper;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class CacheManager {

    private final LinkedHashMap<Long, Integer> positions = new LinkedHashMap<>();
    private final LinkedHashMap<Long, Parcelable> parcelables = new LinkedHashMap<>();
    private final LinkedHashMap<Long, PendingItem> pending = new LinkedHashMap<>();
    private final LogHelper.TagBuilder logger = LogHelper.create("CirclesItemManager");

    /**
     * Only saved states are dropped; holders registered by track stay pending.
     */
    public synchronized void clear() {
        parcelables.clear();
    }

    public synchronized void remove(long id) {
        parcelables.remove(id);
        pending.remove(id);
    }

    @Nullable
    public synchronized Parcelable get(long id) {
        return parcelables.get(id);
    }

    public synchronized void flushPending() {
        for (Long key : pending.keySet()) {
            PendingItem item = pending.get(key);

            // Holders already garbage-collected are skipped, and each state is stored under the
            // holder's own item id rather than the map key.
            if (item != null && item.item.get() != null) {
                parcelables.put(item.item.get().getItemId(), item.item.get().saveState());
            }
        }
        pending.clear();
    }

    public synchronized void put(long id, Parcelable parcelable) {
        parcelables.put(id, parcelable);
        pending.remove(id);
    }

    public synchronized void track(long id, BaseStateHolder item) {
        PendingItem pendingItem = new PendingItem();
        pendingItem.itemId = id;
        pendingItem.item = new WeakReference<>(item);
        pending.put(id, pendingItem);
    }

    public static class PendingItem {
        public long itemId;
        public WeakReference<BaseStateHolder> item;
    }
}
