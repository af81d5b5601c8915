/*
 * A spacer row with a size in dp; key and hash are one fixed constant that ignores sizeInDp, so
 * resizing changes neither, and span count is 0.
 */
package app.feed.items;

import androidx.annotation.NonNull;

public class SpacerItem extends ListItem {

    public int sizeInDp = 0;

    @Override
    public int stableHash() {
        return -1780611713;
    }

    @Override
    public long stableKey() {
        return -1780611713;
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public int viewType(int position) {
        return -19;
    }

    @NonNull
    @Override
    public String toString() {
        return "SpacerItem{" +
                "sizeInDp=" + sizeInDp +
                '}';
    }
}
