/*
 * A title row linked to a navigation target, with a position-dependent hash and a position-free
 * key.
 */
package app.feed.items;

import androidx.annotation.NonNull;

import app.model2.NavigationItem;

public class TitleLinkItem extends ListItem {

    public NavigationItem next;
    public String title;

    @Override
    public int stableHash() {
        return (cacheKey() + TitleLinkItem.class.getName() +
                (title != null ? title : "") +
                (next != null ? next.toString() : "")).hashCode();
    }

    @Override
    public long stableKey() {
        // next must be set before this is called, since its hashCode is taken directly; a null
        // title appears as "null".
        return (typeKey() + title + next.hashCode()).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -12;
    }

    @NonNull
    @Override
    public String toString() {
        return "{title=" + title +
                ", next=" + next + "}";
    }
}
