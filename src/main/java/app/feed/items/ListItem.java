/*
 * Base for every feed row: it keeps span count, position and padding, and defines the key, hash
 * and view type that each subclass supplies. parsePadding fills padding from a JSON "padding"
 * object, resolveTop and resolveBottom fall back to caller defaults for missing sides, and the Dp
 * variants scale those values by screen density. cacheKey and typeKey give subclasses prefixes for
 * their hash and key strings.
 */
package app.feed.items;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import app.cover.JsonUtils;
import app.layout.Padding;

public abstract class ListItem {

    public int spanCount = 0;
    public int position = 0;

    @SerializedName("padding")
    public Padding padding;

    public abstract long stableKey();
    public abstract int stableHash();
    public abstract int viewType(int position);

    // an explicit JSON null yields null, just like a missing key
    @Nullable
    private Integer readPaddingValue(@Nullable JsonObject json, @NonNull String key) {

        if(json != null && JsonUtils.has(json, key)) {

            if(JsonUtils.isNull(json, key, null, null)) {
                return null;
            }

            return JsonUtils.getInteger(json, key);
        }

        return null;
    }

    public int resolveBottomDp(int defBottom, Context context) {
        // Example: padding bottom 5 at density 1.5 gives 7.5, truncated to 7; with no bottom set,
        // defBottom is scaled instead.
        return (int) (resolveBottom(defBottom) * context.getResources().getDisplayMetrics().density);
    }

    public int resolveTopDp(int defTop, Context context) {
        return (int) (resolveTop(defTop) * context.getResources().getDisplayMetrics().density);
    }

    public int resolveBottom(int defBottom) {

        if(padding != null && padding.bottom != null) {
            return padding.bottom;
        }

        return defBottom;
    }

    public int resolveTop(int defTop) {

        if(padding != null && padding.top != null) {
            return padding.top;
        }

        return defTop;
    }

    public void clearBottomPadding() {

        if(padding != null) {
            padding.bottom = null;
        }
    }

    public void clearTopPadding() {

        if(padding != null) {
            padding.top = null;
        }
    }

    //parse padding

    public boolean parsePadding(@Nullable JsonObject json, boolean hidePadTop) {

        if(json == null) {
            return false;
        }

        JsonElement pad_json = json.get("padding");

        // Only a JSON object counts; a missing, null or primitive value leaves the current padding
        // untouched and returns false.
        if(pad_json != null && !pad_json.isJsonNull() && pad_json.isJsonObject()) {

            JsonObject pad_json_object = pad_json.getAsJsonObject();

            if(pad_json_object != null) {

                // A new Padding replaces any earlier one, so a side absent from this object ends
                // up null even if a previous call set it.
                padding = new Padding();

                padding.top = hidePadTop ? null : readPaddingValue(pad_json_object, "top");
                padding.bottom = readPaddingValue(pad_json_object, "bottom");
                padding.left = readPaddingValue(pad_json_object, "left");
                padding.right = readPaddingValue(pad_json_object, "right");

                return true;
            }
        }

        return false;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setPosition(int pos) {
        position = pos;
    }

    @NonNull
    public String cacheKey() {
        // Unlike typeKey, this includes position: span 2, position 3 and no padding give
        // "2-3-null", while typeKey gives "2-null-".
        return spanCount + "-" + position + "-" + padding;
    }

    @NonNull
    public String typeKey() {
        return spanCount + "-" + padding + "-";
    }
}
