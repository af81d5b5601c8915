/*
 * A divider row whose key and hash are one fixed constant, so every instance looks identical, and
 * whose reported span count is 0.
 */
package app.feed.items;

import androidx.annotation.NonNull;

public class DividerItem extends ListItem {

    @Override
    public long stableKey() {
        return 99473;
    }

    @Override
    public int stableHash() {
        return 99473;
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public int viewType(int position) {
        return -6;
    }

    @NonNull
    @Override
    public String toString() {
        return "{DividerItem}";
    }
}
