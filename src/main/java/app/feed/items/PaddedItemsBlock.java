/*
 * Holds feed BlockItems laid out with one spacing value between items. The stable hash and key are
 * built from the string forms of the items, the block padding and itemPadding.
 */
package app.feed.items;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import feedmodel.BlockItem;

public class PaddedItemsBlock extends ListItem {

    public ArrayList<BlockItem> items;
    /**
     * Nullable. When null, the hash and key strings contain "null" for it.
     */
    public Integer itemPadding;

    @Override
    public int stableHash() {
        return (typeKey() + PaddedItemsBlock.class.getName()
            + "-" + items
            + "-" + padding
            + "-" + itemPadding
        ).hashCode();
    }

    @Override
    public long stableKey() {
        return (typeKey() + items + padding + itemPadding).hashCode();
    }

    @Override
    public int viewType(int position) {
        return -22;
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
            "items=" + items +
            ", margin=" + padding +
            ", item_padding=" + itemPadding +
            '}';
    }
}
