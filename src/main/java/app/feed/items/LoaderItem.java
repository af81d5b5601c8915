/*
 * A loading row with one fixed constant as both key and hash, so all instances match each other,
 * and with a reported span count of 0.
 */
package app.feed.items;

import androidx.annotation.NonNull;

public class LoaderItem extends ListItem {

    @Override
    public long stableKey() {
        return 336986265;
    }

    @Override
    public int stableHash() {
        return 336986265;
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public int viewType(int position) {
        return -11;
    }

    @NonNull
    @Override
    public String toString() {
        return "{loader_item}";
    }
}
