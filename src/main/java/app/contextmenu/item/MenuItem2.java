package app.contextmenu.item;

import androidx.annotation.Nullable;

// Base type of menu list entries
public abstract class MenuItem2 {
    /**
     * The default title resource is 0 and the item id null.
     */
    public int getDefaultTitleRes() {
        return 0;
    }

    // The rows' title resource: the older rows give it as getDefaultTitleRes.
    public int getTitleRes() {
        return getDefaultTitleRes();
    }

    @Nullable
    public Long getItemId() {
        return null;
    }

    @Nullable
    public Long getStableId() {
        return getItemId();
    }
    public abstract int getViewType();
}
