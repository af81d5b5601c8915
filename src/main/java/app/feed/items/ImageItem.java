/*
 * Describes an image row parsed from template JSON: background, padding and dimensions come from
 * the top level, and the image URL, alt text and navigation target come from the first element of
 * its "items" array. Placeholder and ImageConfig are Gson-mapped holders whose fields follow their
 * SerializedName keys. stableKey covers placeholder and config while stableHash does not, and
 * isLooping reads the loop setting.
 */
package app.feed.items;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import app.cover.JsonUtils;
import app.layout.Dimensions;
import app.model2.NavigationItem;

public class ImageItem extends ListItem {

    public String imageUrl;
    public String altText;
    public String background;

    public NavigationItem next;
    public Dimensions dimensions;
    public Placeholder placeholder;
    public ImageConfig config;

    public static class Placeholder {
        @SerializedName("url")
        public String url;

        @NonNull
        @Override
        public String toString() {
            return "Placeholder{" +
                    "url=" + url +
                    '}';
        }
    }

    public static class ImageConfig {

        /**
         * A newly built ImageConfig holds loop 0, so isLooping reports false unless loop is
         * changed or set to null.
         */
        @SerializedName("loop")
        public Integer loop = 0;

        @SerializedName("keep_screen")
        public Integer keepScreen = 0;

        @NonNull
        @Override
        public String toString() {
            return "Config{" +
                    "keep_screen=" + keepScreen +
                    ", loop=" + loop +
                    '}';
        }
    }

    //parsing

    @Nullable
    public static ImageItem parse(JsonObject json, Context context, boolean isLegacy) {

        // Any exception, including one from a null json or from a first array element that is not
        // an object, makes parse return null.
        try {

            ImageItem item = new ImageItem();

            item.background = JsonUtils.getString(json, "background");
            // isLegacy is passed as hidePadTop, so legacy templates drop the top padding value.
            item.parsePadding(json, isLegacy);

            item.dimensions = Dimensions.parser.parse(json);

            JsonElement items_nav = json.get("items");

            if(items_nav != null && items_nav.isJsonArray()) {

                JsonArray items_nav_array = items_nav.getAsJsonArray();

                // Only the first element is read and later ones are ignored; an empty or absent
                // array leaves image URL, alt text and next null.
                if(items_nav_array != null && items_nav_array.size() > 0) {

                    final JsonElement items_nav_item = items_nav_array.get(0);
                    JsonObject items_nav_object = items_nav_item.getAsJsonObject();

                    if(items_nav_object != null) {
                        item.imageUrl = JsonUtils.getString(items_nav_object, "img");
                        item.altText = JsonUtils.getString(items_nav_object, "alt");

                        //link
                        item.next = NavigationItem.fromItemJson(items_nav_object);
                    }
                }
            }

            return item;

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int stableHash() {
        // Null fields become empty strings, except background, which is appended after a dash and
        // shows as "null" when absent.
        return (typeKey() +
                ImageItem.class.getName() +
                (dimensions != null ? dimensions : "") +
                (padding != null ? padding : "") +
                (imageUrl != null ? imageUrl : "") +
                (altText != null ? altText : "") +
                (next != null ? next.toString() : "") + "-" +
                background).hashCode();
    }

    @Override
    public long stableKey() {
        return (typeKey() + dimensions + imageUrl + altText + background + padding + next + placeholder + config).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -23;
    }

    // loops unless the config explicitly sets loop to 0
    public boolean isLooping() {
        // Example: a null config or a null loop gives true, loop 1 gives true, and loop 0 gives
        // false.
        return config == null || config.loop == null || config.loop != 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "img=" + imageUrl +
                ", alt=" + altText +
                ", dimensions=" + dimensions +
                ", background=" + background +
                ", padding=" + padding +
                ", next=" + next +
                ", placeholder=" + placeholder +
                ", config=" + config +
                '}';
    }
}
