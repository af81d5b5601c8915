/*
 * Holds a content string and a JSON settings object for one feed row, with its key and hash built
 * from span count, padding and those two fields.
 */
package app.feed.items;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

public class ContentItem extends ListItem {

    public JsonObject settings;
    public String content;

    @Override
    public int stableHash() {
        // Nulls become empty strings here, while stableKey concatenates them as the text "null";
        // settings is added through its JSON string form.
        return (typeKey() + ContentItem.class.getName() +
                (content != null ? content : "") +
                (padding != null ? padding : "") +
                (settings != null ? settings : "")).hashCode();
    }

    @Override
    public long stableKey() {
        return (typeKey() + content + settings + padding).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -10;
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "content=" + content +
                ", settings=" + settings +
                ", padding=" + padding +
                '}';
    }
}
