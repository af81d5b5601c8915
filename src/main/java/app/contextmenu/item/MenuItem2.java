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

    // The rows' title resource: the older rows give it as getSpanSize.
    public int getTitleRes() {
        return getSpanSize();
    }

    @Nullable
    public Long getItemId() {
        return null;
    }

    @Nullable
    public Long getItemId2() {
        return getItemId();
    }
    public abstract int getViewType();
}
