/*
 * Wraps one stored search history row for display, copying its query and timestamp and keeping a
 * reference to the row itself.
 */
package app.feed.items;

import androidx.annotation.NonNull;

import app.model2.NavigationItem;

public class SearchHistoryItem extends ListItem {

    public NavigationItem next;
    public String query;
    public Long timestamp;
    /**
     * The stored history row this item shows.
     */
    public app.storage.SearchHistoryItem entry;

    /**
     * The storage type shares this class's simple name, so it is written fully qualified; a null
     * entry throws on the first field read.
     */
    public static SearchHistoryItem create(app.storage.SearchHistoryItem entry) {

        SearchHistoryItem item = new SearchHistoryItem();
        item.query = entry.query;
        item.timestamp = entry.timestamp;
        item.entry = entry;

        return item;
    }

    @Override
    public int stableHash() {
        return (cacheKey() + (query != null ? query : "") + timestamp).hashCode();
    }

    @Override
    public long stableKey() {
        // A null query counts as empty, while a null timestamp appears as "null"; stableHash adds
        // position through cacheKey.
        return (typeKey() + (query != null ? query : "") + timestamp).hashCode();
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public int viewType(int position) {
        return -14;
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "query=" + query +
                ", timestamp=" + timestamp +
                '}';
    }
}
