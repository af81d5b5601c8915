package app.feed.items;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import app.storage.Station;

/**
 * One station row. parseList builds one row per station of a "stations" module.
 */
public class QueueItem extends ListItem {

    public Station station;

    /**
     * Returns null for null json or a missing or non-array "items"; non-object entries are
     * skipped. The station rows draw no module padding, so hasLabel changes nothing here.
     */
    @Nullable
    public static ArrayList<ListItem> parseList(@Nullable JsonObject json, int spanCount, boolean hasLabel) {
        if (json == null) {
            return null;
        }
        JsonElement items = json.get("items");
        if (items == null || !items.isJsonArray()) {
            return null;
        }
        ArrayList<ListItem> list = new ArrayList<>();
        for (JsonElement e : items.getAsJsonArray()) {
            if (e.isJsonObject()) {
                QueueItem item = new QueueItem();
                item.spanCount = spanCount;
                item.station = Station.fromJson(e.getAsJsonObject());
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public int stableHash() {
        return (cacheKey() + Station.toSimpleString(station) + (station != null && station.isFav)).hashCode();
    }

    @Override
    public long stableKey() {
        return (typeKey() + (station != null ? station.uri : null)).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -20;
    }

    @NonNull
    @Override
    public String toString() {
        return "{station=" + Station.toSimpleString(station) + "}";
    }
}
