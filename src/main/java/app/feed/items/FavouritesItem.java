/*
 * Builds a row of stored favourite stations. create reads padding from the template, records the
 * span count and loads the stations from the repository, or setItems later swaps in a copy of a
 * cache's list. The key tracks list size and span count, and the hash tracks the list's full
 * string form.
 */
package app.feed.items;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import app.station.ItemCache;
import app.storage.Station;
import app.storage.StationRepository;

public class FavouritesItem extends ListItem {

    public ArrayList<Station> items;

    @NonNull
    public static FavouritesItem create(@Nullable StationRepository db, int spanCount, @Nullable JsonObject template_data, boolean containsTitle) {

        FavouritesItem item = new FavouritesItem();
        item.parsePadding(template_data, containsTitle);
        item.spanCount = spanCount;

        // The query asks for rows where "position NOT NULL", ordered by "position ASC"; with no
        // repository, items stays null and stableKey falls back to a fixed marker string.
        if(db != null) {
            item.items = db.selectList(
                    "position NOT NULL ", null, "position ASC"
            );
        }

        return item;
    }

    @Override
    public int stableHash() {
        return (cacheKey() + items).hashCode();
    }

    @Override
    public long stableKey() {
        return (typeKey() + (items != null ? items.size() + "-" + spanCount : "{CirclesFavouritesItem}")).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -3;
    }

    public void setItems(ItemCache cache) {
        this.items = new ArrayList<>(cache.getItems());
    }

    @NonNull
    @Override
    public String toString() {
        return "{items=" + items + "}";
    }
}
