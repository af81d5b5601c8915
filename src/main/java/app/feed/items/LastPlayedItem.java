/*
 * Builds a row of recently played stations. create takes padding and span count, then reads every
 * entry from the recent table, newest play date first, and converts each to a Station; setItems
 * instead copies a cache's recent list. stableKey depends on the list size only, and stableHash on
 * the full list text and position.
 */
package app.feed.items;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import app.station.ItemCache;
import com.hv.galsarel.data.RecentItem;
import com.hv.galsarel.data.RecentTable;
import app.storage.Station;

public class LastPlayedItem extends ListItem {

    public ArrayList<Station> items;

    @NonNull
    public static LastPlayedItem create(@Nullable RecentTable db, int spanCount, @Nullable JsonObject template_data, boolean containsTitle) {

        LastPlayedItem item = new LastPlayedItem();
        item.parsePadding(template_data, containsTitle);
        item.spanCount = spanCount;

        if(db != null) {

            ArrayList<RecentItem> items_list = db.selectList(
                    null, null, "play_date DESC"
            );

            // A null result or a missing table leaves items null, and stableKey then uses a fixed
            // marker string.
            if(items_list != null) {

                item.items = new ArrayList<>();

                for(RecentItem entry : items_list) {
                    item.items.add(Station.fromRecentItem(entry));
                }
            }
        }

        return item;
    }

    @Override
    public int stableHash() {
        return (cacheKey() + items + "-").hashCode();
    }

    @Override
    public long stableKey() {
        return (typeKey() + (items != null ? items.size() + "-" : "{CirclesLastPlayedItem}")).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -5;
    }

    public void setItems(ItemCache cache) {
        this.items = new ArrayList<>(cache.getRecentItems());
    }

    @NonNull
    @Override
    public String toString() {
        return "{items=" + items + "}";
    }
}
