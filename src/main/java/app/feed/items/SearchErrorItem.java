/*
 * An error row carrying a title, message and retry label; key and hash are one fixed constant, so
 * changing these texts changes neither, and span count is 0.
 */
package app.feed.items;

import androidx.annotation.NonNull;

public class SearchErrorItem extends ListItem {

    public String title;
    public String message;
    public String retryLabel;

    @Override
    public long stableKey() {
        return -988497583;
    }

    @Override
    public int stableHash() {
        return -988497583;
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public int viewType(int position) {
        return -16;
    }

    @NonNull
    @Override
    public String toString() {
        return "{search_error}";
    }
}
