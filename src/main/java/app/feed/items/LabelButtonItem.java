/*
 * Turns each element of a group's "items" array into a label-and-button row with its own
 * navigation target, span count and padding. parseList fills defaults from the element when the
 * parsed navigation item lacks them. When an element has no padding of its own, the first and last
 * rows share the group's padding. Keys and hashes come from the label and button text.
 */
package app.feed.items;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import app.cover.JsonUtils;
import app.model2.NavigationItem;

public class LabelButtonItem extends ListItem {

    @SerializedName("label")
    public String label;

    @SerializedName("next")
    public NavigationItem next;

    @SerializedName("button")
    public String button;

    //parsing

    public static ArrayList<LabelButtonItem> parseList(@Nullable JsonObject json, int spanCount, boolean isLegacy) {

        // Any exception, such as an element that is not a JSON object, discards the whole list and
        // returns null.
        try {

            if(json != null) {

                ArrayList<LabelButtonItem> list = new ArrayList<>();
                JsonElement items_nav = json.get("items");

                if(items_nav != null && items_nav.isJsonArray()) {

                    JsonArray items_nav_array = items_nav.getAsJsonArray();
                    final int array_size = items_nav_array != null ? items_nav_array.size() : 0;

                    if(array_size > 0) {

                        int index = 0;

                        for(JsonElement array_item : items_nav_array) {

                            LabelButtonItem item = new LabelButtonItem();

                            // A "premium" key on the element replaces the group's span count for
                            // that row.
                            if(JsonUtils.has(array_item.getAsJsonObject(), "premium")) {
                                item.spanCount = JsonUtils.getInteger(array_item.getAsJsonObject(), "premium");
                            } else {
                                item.spanCount = spanCount;
                            }

                            item.label = JsonUtils.getString(array_item.getAsJsonObject(), "label");
                            item.button = JsonUtils.getString(array_item.getAsJsonObject(), "button");

                            item.next = NavigationItem.fromItemJson(array_item.getAsJsonObject());
                            // A missing target becomes an empty NavigationItem, whose label and
                            // screen then fall back to the element's label and "screen" values.
                            if(item.next == null) {
                                item.next = new NavigationItem();
                            }

                            if(item.next.label == null) {
                                item.next.label = item.label;
                            }

                            if(item.next.screen == null) {
                                item.next.screen = JsonUtils.getString(array_item.getAsJsonObject(), "screen");
                            }

                            // without its own padding, the first item takes the group's top and the last its bottom
                            if(!item.parsePadding(array_item.getAsJsonObject(), index == 0 && isLegacy)) {

                                if(index == 0) {

                                    // Example: group padding top 8, bottom 16 gives the first row
                                    // top 8 (none if legacy) and no bottom, and gives the last row
                                    // bottom 16 and no top; middle rows get no padding. A
                                    // single-element list takes only this first-row branch.
                                    if(item.parsePadding(json, isLegacy)) {
                                        item.clearBottomPadding();
                                    }

                                } else if(index >= array_size - 1) {

                                    if(item.parsePadding(json, false)) {
                                        item.clearTopPadding();
                                    }
                                }
                            }

                            list.add(item);
                            index++;
                        }
                    }

                } else {
                    // A missing or non-array "items" value gives null, while an empty array gives
                    // an empty list.
                    return null;
                }

                return list;
            }

        } catch (Exception e) { }

        return null;
    }

    @Override
    public int stableHash() {
        return (cacheKey() + label + "-" + button).hashCode();
    }

    @Override
    public long stableKey() {
        return (typeKey() + label + "-" + button).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -18;
    }

    @NonNull
    @Override
    public String toString() {
        return "{label=" + label +
                ", next=" + next +
                ", button=" + button + "}";
    }
}
