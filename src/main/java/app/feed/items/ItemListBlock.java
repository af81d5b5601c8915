/*
 * Holds a list of feed items with a ListBlock style. Equality and hashCode compare the items and
 * the style. The stable hash and key use the items and padding but not the style, so two blocks
 * that differ only in style give the same stable values.
 */
package app.feed.items;

import androidx.annotation.NonNull;

import java.util.Objects;

import java.util.ArrayList;

public class ItemListBlock extends ListItem {

    public ArrayList<Object> items;
    public ListBlock.ListStyle style;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ItemListBlock that = (ItemListBlock) o;
        return Objects.equals(items, that.items) && Objects.equals(style, that.style);
    }

    @Override
    public int stableHash() {
        // A null item list adds an empty string instead of "null".
        return (typeKey() + ItemListBlock.class.getName()
            + (items != null ? items : "")
            + "-" + padding
        ).hashCode();
    }

    @Override
    public long stableKey() {
        return (typeKey() + items + padding + getClass().getName()).hashCode();
    }

    @Override
    public int hashCode() {
        return Objects.hash(items, style);
    }

    @Override
    public int viewType(int position) {
        return -29;
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
            "items=" + items +
            ", margin=" + padding +
            '}';
    }
}
