/*
 * An empty-results row with a fixed key and hash and a span count of 0.
 */
package app.feed.items;

import androidx.annotation.NonNull;

public class NoResultsItem extends ListItem {

    /**
     * Starts true; it is not part of the key or hash, so toggling it leaves both unchanged.
     */
    private boolean visible = true;

    @Override
    public long stableKey() {
        return -1982282582;
    }

    @Override
    public int stableHash() {
        return -1982282582;
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public int viewType(int position) {
        return -13;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @NonNull
    @Override
    public String toString() {
        return "{no_results}";
    }
}
