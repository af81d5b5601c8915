/*
 * A search button row whose key and hash are the same fixed constant for every instance, with span
 * count 0 and view type -15.
 */
package app.feed.items;

import androidx.annotation.NonNull;

public class SearchButtonItem extends ListItem {

    @Override
    public long stableKey() {
        return -1875232423;
    }

    @Override
    public int stableHash() {
        return -1875232423;
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public int viewType(int position) {
        return -15;
    }

    @NonNull
    @Override
    public String toString() {
        return "{search_button_item}";
    }
}
