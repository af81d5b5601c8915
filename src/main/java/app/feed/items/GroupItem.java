/*
 * Parses a group of stations from the "items" array of a JSON object into one row. Keys are built
 * from a summary of the list size and first station, and stableHash also depends on position
 * through cacheKey.
 */
package app.feed.items;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import app.storage.Station;

public class GroupItem extends ListItem {

    public ArrayList<Station> items;

    @Nullable
    public static GroupItem parse(@Nullable JsonObject json, int spanCount, boolean containsTitle) {

        // Any exception thrown while parsing, for example from Station.fromJson, makes parse
        // return null.
        try {

            GroupItem item = new GroupItem();
            item.spanCount = spanCount;
            item.parsePadding(json, containsTitle);

            if(json != null) {

                JsonElement items_nav = json.get("items");

                // An item is returned only when "items" is an array; an empty array still yields
                // an item whose items list is null, while a missing key or null json gives null.
                if(items_nav != null && items_nav.isJsonArray()) {

                    JsonArray items_nav_array = items_nav.getAsJsonArray();

                    if(items_nav_array != null && items_nav_array.size() > 0) {

                        item.items = new ArrayList<>();

                        for(JsonElement e : items_nav_array) {

                            // Elements that are not JSON objects are skipped.
                            if(e.isJsonObject()) {
                                item.items.add(Station.fromJson(e.getAsJsonObject()));
                            }
                        }
                    }

                    return item;
                }
            }

        } catch (Exception e) { }

        return null;
    }

    /**
     * Example: three stations give "3-" plus the first station's string, an empty list gives "0-"
     * and a null list gives "-".
     */
    private String itemsSummary() {

        if(items != null) {
            return items.size() + "-" + (items.size() > 0 ? items.get(0).toString() : "");
        }

        return "-";
    }

    @Override
    public int stableHash() {
        return (cacheKey() + itemsSummary() + "-").hashCode();
    }

    @Override
    public long stableKey() {
        return (typeKey() + itemsSummary() + "-").hashCode();
    }

    @Override
    public int viewType(int position) {
        return -4;
    }

    @NonNull
    @Override
    public String toString() {
        return "{items=" + itemsSummary() + "}";
    }
}
