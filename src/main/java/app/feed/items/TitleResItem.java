/*
 * A title row holding title text and an integer titleRes, with padding and both values included in
 * its key and hash.
 */
package app.feed.items;

import androidx.annotation.NonNull;

public class TitleResItem extends ListItem {

    public String title;
    public int titleRes = 0;

    @Override
    public int stableHash() {
        return (typeKey() + TitleResItem.class.getName() +
                (title != null ? title : "") + "-" + padding + "-" + titleRes).hashCode();
    }

    @Override
    public long stableKey() {
        // getClass() makes a subclass's key differ from this class's for the same fields; a null
        // title appears as "null".
        return (typeKey() + title + padding + titleRes + getClass().getName()).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -26;
    }

    @NonNull
    @Override
    public String toString() {
        return "{title=" + title +
                ", titleRes=" + titleRes +
                ", margin=" + padding + "}";
    }
}
