/*
 * Holds a title, action text, an action code and a navigation link for a title row, with padding
 * taken from ListItem.
 */
package app.feed.items;

import androidx.annotation.NonNull;

import app.model2.NavigationItem;

@Deprecated
public class LegacyTitleItem extends ListItem {

    public String title;
    public String titleAction;
    public int action = 0;

    public NavigationItem actionLink;

    @Override
    public int stableHash() {
        return (typeKey() + LegacyTitleItem.class.getName() +
                (title != null ? title : "") +
                (titleAction != null ? titleAction : "") + "-" + action +
                "-" + actionLink +
                "-" + padding).hashCode();
    }

    @Override
    public long stableKey() {
        // getClass() is used here rather than this class, so the LegacyItem subclass gets a
        // different key for the same fields; null fields appear as "null".
        return (typeKey() +
                title +
                titleAction +
                action +
                actionLink +
                padding + getClass().getName()).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -7;
    }

    @NonNull
    @Override
    public String toString() {
        return "{title=" + title +
                ", titleAction=" + titleAction +
                ", action=" + action +
                ", margin=" + padding + "}";
    }
}
