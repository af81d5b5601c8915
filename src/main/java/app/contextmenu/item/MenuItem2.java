package app.contextmenu.item;

import androidx.annotation.Nullable;

// Base type of menu list entries
public abstract class MenuItem2 {
    /**
     * Span size defaults to 0 and the item id to null.
     */
    public int getSpanSize() {
        return 0;
    }
    @Nullable
    public Long getItemId2() {
        return null;
    }
    public abstract int getViewType();
}
