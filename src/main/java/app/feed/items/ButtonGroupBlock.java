/*
 * Parses a horizontal group of buttons from a JSON feed block. Each entry of the "items" array
 * becomes a TileListActionLayoutItemCopy holding its button, label and screen strings and a
 * navigation target. items stays null when the array is missing or empty. Any exception, such as
 * an entry that is not a JSON object, discards the whole block and returns null. Its hash and key
 * come from the string forms of the items, padding and dimensions.
 */
package app.feed.items;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import app.layout.Dimensions;
import app.cover.JsonUtils;
import app.model2.NavigationItem;
import app.station.TileListActionLayoutItemCopy;

public class ButtonGroupBlock extends ListItem {

    public ArrayList<Object> items;
    public Dimensions dimensions;

    @Nullable
    public static ButtonGroupBlock fromJson(JsonObject data, Context context, boolean parsePadding) {
        try {
            ButtonGroupBlock groupBlock = new ButtonGroupBlock();
            // Padding and dimensions are set first, so they are present even when the block has no
            // items.
            groupBlock.parsePadding(data, parsePadding);
            groupBlock.dimensions = Dimensions.Companion.fromJson(data);

            JsonElement element = data.get("items");
            if (element != null && element.isJsonArray()) {
                final JsonArray items = element.getAsJsonArray();
                if (items != null && items.size() > 0) {
                    groupBlock.items = new ArrayList<>();
                    for (int index = 0; index < items.size(); index++) {
                        JsonObject buttonLayout = items.get(index).getAsJsonObject();

                        TileListActionLayoutItemCopy layoutItem = new TileListActionLayoutItemCopy();
                        layoutItem.button = JsonUtils.getString(buttonLayout, "button");
                        layoutItem.label = JsonUtils.getString(buttonLayout, "label");
                        layoutItem.screen = JsonUtils.getString(buttonLayout, "screen");
                        layoutItem.next = NavigationItem.fromItemJson(buttonLayout);

                        groupBlock.items.add(layoutItem);
                    }
                }
            }

            return groupBlock;

        } catch (Exception ignore) {
        }
        return null;
    }

    @Override
    public int stableHash() {
        // A null item list adds an empty string instead of "null", so a group with no items still
        // gets a steady hash.
        return (typeKey() + ButtonGroupBlock.class.getName()
            + (items != null ? items : "")
            + "-" + padding
            + "-" + dimensions
        ).hashCode();
    }

    @Override
    public long stableKey() {
        return (typeKey() + items + padding + dimensions + getClass().getName()).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -27;
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
            "items=" + items +
            ", margin=" + padding +
            ", dimensions=" + dimensions +
            '}';
    }
}
