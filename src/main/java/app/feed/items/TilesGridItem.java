/*
 * Parses a tiles grid module from JSON into padding, an optional label style and a list of tile
 * objects. It also supplies the hashes and view type the list adapter uses to diff and bind it.
 * Parsing is all or nothing: an exception from any malformed entry discards the whole grid.
 */
package app.feed.items;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import app.cover.JsonUtils;
import app.model2.NavigationItem;
import app.station.TileListActionLayoutItem;

/**
 * The "tiles_grid" module: image tiles that open their "next" target. SearchModernAdapter splits
 * it into rows (ItemListBlock) of the grid's column count.
 */
public class TilesGridItem extends ListItem {

    /**
     * Declared as Object, but parse fills it only with TileListActionLayoutItem. It is null when
     * "items" is missing or is not an array.
     */
    public ArrayList<Object> items;
    public ListBlock.ListStyle style;

    /**
     * Like ButtonGroupBlock.fromJson: each entry of "items" gives a tile (button, label, screen,
     * next); "style" gives the label visibility. Any exception gives null.
     */
    @Nullable
    public static TilesGridItem parse(JsonObject data, Context context, boolean parsePadding) {
        try {
            TilesGridItem grid = new TilesGridItem();
            // The inherited parsePadding receives the caller's flag unchanged.
            grid.parsePadding(data, parsePadding);

            JsonElement style = data.get("style");
            if (style != null && style.isJsonObject()) {
                grid.style = new ListBlock.ListStyle();
                // visible stays null both when the key is absent and when getInteger cannot read
                // it as a number.
                if (JsonUtils.has(style.getAsJsonObject(), "visible")) {
                    grid.style.visible = JsonUtils.getInteger(style.getAsJsonObject(), "visible");
                }
            }

            JsonElement element = data.get("items");
            if (element != null && element.isJsonArray()) {
                JsonArray items = element.getAsJsonArray();
                grid.items = new ArrayList<>();
                for (JsonElement entry : items) {
                    // A non-object entry makes getAsJsonObject throw IllegalStateException. The
                    // catch then returns null for the whole grid instead of skipping that one
                    // entry.
                    JsonObject tileJson = entry.getAsJsonObject();
                    TileListActionLayoutItem tile = new TileListActionLayoutItem();
                    tile.button = JsonUtils.getString(tileJson, "button");
                    tile.label = JsonUtils.getString(tileJson, "label");
                    tile.screen = JsonUtils.getString(tileJson, "screen");
                    tile.next = NavigationItem.fromItemJson(tileJson);
                    grid.items.add(tile);
                }
            }
            return grid;
        } catch (Exception ignore) {
        }
        return null;
    }

    @Override
    public int stableHash() {
        // The style's text comes from Object.toString, which uses ListStyle's overridden hashCode,
        // so equal visible values give equal text. A null style gives "null".
        return (cacheKey() + items + style).hashCode();
    }

    @Override
    public long stableKey() {
        // The key includes padding and the class name but not the style, so a style change alters
        // only stableHash.
        return (typeKey() + items + padding + getClass().getName()).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -28;
    }

    @NonNull
    @Override
    public String toString() {
        return "{items=" + items + ", margin=" + padding + "}";
    }
}
