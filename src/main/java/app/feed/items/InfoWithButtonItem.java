/*
 * An info row with title, subtitle and button text whose key and hash are one fixed constant, so
 * changing that text changes neither; it reports a span count of 0.
 */
package app.feed.items;

import androidx.annotation.NonNull;

public class InfoWithButtonItem extends ListItem {

    public String title;
    public String subtitle;
    public String buttonText;

    @Override
    public long stableKey() {
        return -519100952;
    }

    @Override
    public int stableHash() {
        return -519100952;
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public int viewType(int position) {
        return -9;
    }

    @NonNull
    @Override
    public String toString() {
        return "{info_with_button}";
    }
}
