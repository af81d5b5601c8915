/*
 * Describes a web content row read from a template's url, body and background strings plus its
 * padding and dimensions; parse builds it, and the key and hash cover those same values.
 */
package app.feed.items;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import app.cover.JsonUtils;
import app.layout.Dimensions;

public class WebItem extends ListItem {

    public String url;
    public String body;
    public String background;

    public Dimensions dimensions;

    //parsing

    @Nullable
    public static WebItem parse(JsonObject template, Context context, boolean isLegacy) {

        // Any exception while reading the template makes parse return null instead of a partial
        // item.
        try {

            WebItem item = new WebItem();

            item.url = JsonUtils.getString(template, "url");
            item.body = JsonUtils.getString(template, "body");
            item.background = JsonUtils.getString(template, "background");

            // isLegacy is passed as hidePadTop, so legacy templates lose the top padding value.
            item.parsePadding(template, isLegacy);
            item.dimensions = Dimensions.parser.parse(template);

            return item;

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int stableHash() {
        // Null dimensions, padding and url become empty strings, while body and background show as
        // "null"; stableKey shows every null as "null".
        return (typeKey() + WebItem.class.getName() +
                (dimensions != null ? dimensions : "") +
                (padding != null ? padding : "") +
                (url != null ? url : "") + "-" +
                body + "-" +
                background).hashCode();
    }

    @Override
    public long stableKey() {
        return (typeKey() + dimensions + url + body + background + padding).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -8;
    }

    @NonNull
    @Override
    public String toString() {
        return "{url=" + url +
                ", body=" + body +
                ", dimensions=" + dimensions +
                ", background=" + background +
                ", padding=" + padding + "}";
    }
}
