/*
 * A search title row holding only a query string, built from a stored search history entry, with
 * span count 0.
 */
package app.feed.items;

import androidx.annotation.NonNull;

import app.storage.SearchHistoryItem;

public class SearchTitleItem extends ListItem {

    public String query;

    /**
     * Only the query is copied; a null entry throws.
     */
    public static SearchTitleItem create(SearchHistoryItem entry) {

        SearchTitleItem item = new SearchTitleItem();
        item.query = entry.query;

        return item;
    }

    @Override
    public int stableHash() {
        // Both key and hash treat a null query as empty; only this hash varies with position,
        // through cacheKey.
        return (cacheKey() + (query != null ? query : "")).hashCode();
    }

    @Override
    public long stableKey() {
        return (typeKey() + (query != null ? query : "")).hashCode();
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public int viewType(int position) {
        return -17;
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "title=" + query +
                '}';
    }
}
