package app.feed.items;

import androidx.annotation.NonNull;

import app.model2.NavigationItem;
import app.storage.SearchHistoryItem;

public class SearchHistoryItem extends ListItem {

    public NavigationItem next;
    public String query;
    public Long timestamp;

    /**
     * entry must be non-null. next is not set here.
     */
    public static SearchHistoryItem create(SearchHistoryItem entry) {

        SearchHistoryItem item = new SearchHistoryItem();
        item.query = entry.query;
        item.timestamp = entry.timestamp;

        return item;
    }

    @Override
    public int stableHash() {
        // A null timestamp is appended as "null". A null query adds "".
        return (cacheKey() + (query != null ? query : "") + timestamp).hashCode();
    }

    @Override
    public long stableKey() {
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
