/*
 * Holds one navigation target parsed from a Gson JsonObject: its url, label, screen, button texts
 * and an integer type meant to match an ITEM_TYPE constant. fromItemJson unwraps the nested "next"
 * object and hands it to fromJson, which copies each field by its key through JsonUtils.
 */
package app.model2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import app.cover.JsonUtils;

import org.jetbrains.annotations.NotNull;

public class NavigationItem {

    public static final int ITEM_TYPE_NONE = 0;
    public static final int ITEM_TYPE_LIST = 1;
    public static final int ITEM_TYPE_SOLID_BG = 2;

    @SerializedName("url")
    public String url;
    public String label;
    public String screen;
    public String header_button;
    public String footer_button;
    /**
     * Starts as ITEM_TYPE_NONE, but fromJson overwrites it with whatever JsonUtils.getInt yields
     * for "type".
     */
    public int type = ITEM_TYPE_NONE;

    @Nullable
    public static NavigationItem fromItemJson(@Nullable JsonObject object) {
        // Returns null when the object is null, lacks "next", or holds a JSON null or a non-object
        // such as a string under that key.
        if (object != null && object.has("next")) {
            final JsonElement element = object.get("next");
            if (!element.isJsonNull() && element.isJsonObject())
                return fromJson(element.getAsJsonObject());
        }
        return null;
    }

    @NonNull
    public static NavigationItem fromJson(JsonObject object) {
        NavigationItem item = new NavigationItem();
        item.url = JsonUtils.getString(object, "url");
        item.label = JsonUtils.getString(object, "label");
        item.screen = JsonUtils.getString(object, "screen");
        item.header_button = JsonUtils.getString(object, "header_button");
        item.footer_button = JsonUtils.getString(object, "footer_button");
        item.type = JsonUtils.getInt(object, "type");
        return item;
    }

    @NotNull
    @Override
    public String toString() {
        // The type value is printed bare, without a key name.
        return "{" +
                "url=" + url +
                ", label=" + label +
                ", screen=" + screen +
                ", " + type +
                ", header_button=" + header_button +
                ", footer_button=" + footer_button +
                '}';
    }
}
