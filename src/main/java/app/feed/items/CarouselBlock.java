/*
 * Parses an image carousel from JSON into pages, each with an image URL, a navigation target, a
 * scale string and an optional logging id. fromJson returns null for a null object, a missing
 * "items" array or any exception during parsing. An empty items array still yields a block with an
 * empty list, for which hasItems returns false. lastState is kept outside the JSON data and feeds
 * only stableHash, not stableKey.
 */
package app.feed.items;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import app.layout.Dimensions;
import app.cover.JsonUtils;
import app.model2.NavigationItem;

public class CarouselBlock extends ListItem {

    public Dimensions dimensions;
    public ArrayList<CarouselItem> items;

    public Integer autoScroll;
    public Long autoScrollSpeed;
    public Integer infinite;

    /**
     * Runtime state. It changes stableHash but not stableKey, so the row keeps its identity while
     * its hash reflects the new state.
     */
    public int lastState = 0;

    @Nullable
    public static CarouselBlock fromJson(@Nullable JsonObject json, int premium, boolean parsePadding) {
        if (json == null) {
            return null;
        }

        try {

            CarouselBlock block = new CarouselBlock();
            // The premium argument is stored in spanCount, and toString prints it under the
            // premium label.
            block.spanCount = premium;
            block.dimensions = Dimensions.Companion.fromJson(json);
            block.parsePadding(json, parsePadding);
            block.autoScroll = JsonUtils.getInt(json, "auto_scroll");
            // The speed is read as an int and widened to a long.
            block.autoScrollSpeed = (long) JsonUtils.getInt(json, "auto_scroll_speed");
            block.infinite = JsonUtils.getInt(json, "infinite");

            // The list is created before the items check, so a returned block never has null
            // items.
            block.items = new ArrayList<>();

            JsonElement element = json.get("items");
            // Without an items array the block is not valid
            if (element != null && element.isJsonArray()) {
                final JsonArray pagesArray = element.getAsJsonArray();
                if (pagesArray != null && pagesArray.size() > 0) {
                    for (int index = 0; index < pagesArray.size(); index++) {
                        // A non-object entry throws here, and the catch below then drops the whole
                        // block instead of skipping that one page.
                        final JsonObject pageItem = pagesArray.get(index).getAsJsonObject();

                        if (pageItem == null) {
                            continue;
                        }

                        CarouselItem item = new CarouselItem();
                        item.imageUrl = JsonUtils.getString(pageItem, "img");
                        item.target = JsonUtils.getString(pageItem, "");
                        item.next = NavigationItem.fromItemJson(pageItem);
                        item.scale = JsonUtils.getString(pageItem, "scale");

                        if (item.logging == null) {
                            final int loggingId = JsonUtils.getChildInt(pageItem, "logging", "");
                            // A logging id of 0 is treated as no logging, and the page's logging
                            // stays null.
                            if (loggingId != 0) {
                                //parse logging data
                                item.logging = new CarouselLogging();
                                item.logging.logId = loggingId;
                            }
                        }

                        block.items.add(item);
                    }
                }

                return block;
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    @Override
    public int stableHash() {
        return (cacheKey()
            + dimensions
            + "-" + padding
            + "-" + lastState
            + "-" + items
            + "-" + autoScroll
            + "-" + infinite
            + autoScrollSpeed
        ).hashCode();
    }

    @Override
    public long stableKey() {
        return (typeKey() + dimensions + "-" + padding + "-" + items + "-" + autoScroll + "-" + infinite + autoScrollSpeed).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -2;
    }

    public boolean hasDimensions() {
        return dimensions != null;
    }

    public boolean hasItems() {
        return this.items != null && this.items.size() > 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
            "items=" + items +
            ", lastState=" + lastState +
            ", premium=" + spanCount +
            ", itemPremiumState=" + position +
            ", infinite=" + infinite +
            ", auto_scroll=" + autoScroll +
            ", auto_scroll_speed=" + autoScrollSpeed +
            '}';
    }

    public static class CarouselLogging {

        @SerializedName("id")
        public Integer logId;

        @NonNull
        @Override
        public String toString() {
            return "Logging{" +
                "id=" + logId  +
                '}';
        }
    }

    public static class CarouselItem {

        public String imageUrl;
        public String target;
        public String scale;
        public NavigationItem next;
        public CarouselLogging logging;

        @NonNull
        @Override
        public String toString() {
            return "Page{" +
                "img='" + imageUrl + "" + target +
                "', scale='" + scale +
                "', next=" + next +
                ", logging=" + logging +
                '}';
        }
    }
}
