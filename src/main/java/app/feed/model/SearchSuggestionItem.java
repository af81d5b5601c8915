package app.feed.model;

import androidx.annotation.NonNull;

import app.feed.items.ListItem;

/**
 * A suggested search (a tag): tapping it searches for its text.
 */
public class SearchSuggestionItem extends ListItem {

    private String query;

    @NonNull
    public static SearchSuggestionItem fromQuery(String query) {
        SearchSuggestionItem item = new SearchSuggestionItem();
        item.query = query;
        return item;
    }

    public String getText() {
        return query;
    }

    public String getName() {
        return query;
    }

    @Override
    public long stableKey() {
        return (typeKey() + query).hashCode();
    }

    @Override
    public int stableHash() {
        return (cacheKey() + query).hashCode();
    }

    @Override
    public int viewType(int position) {
        // shown only inside a TagListHolder's row, which has one kind of entry
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "{query=" + query + "}";
    }
}
