/*
 * A list item that holds plain tag strings; both its identity hash and its change hash come from
 * the tag list's text.
 */
package app.feed.items;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * A row of search tags; TagListHolder shows one suggestion per tag.
 */
public class TagListItem extends ListItem {

    public ArrayList<String> tags = new ArrayList<>();

    @Override
    public int stableHash() {
        // ArrayList's toString lists the tags in order, so reordering or editing any tag changes
        // the hash; for example, [rock, jazz] differs from [jazz, rock].
        return (cacheKey() + tags).hashCode();
    }

    @Override
    public long stableKey() {
        return (typeKey() + tags).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -21;
    }

    @NonNull
    @Override
    public String toString() {
        return "{tags=" + tags + "}";
    }
}
