package app.contextmenu.item;

import androidx.annotation.Nullable;

/**
 * View type 28, with a null title, icon resource 0 and title resource 0.
 */
public class MenuItemType28 extends MenuItem2 {
    public int getIconRes() {
        return 0;
    }

    @Nullable
    public String getTitle() {
        return null;
    }
    @Override
    public int getViewType() {
        return 28;
    }
    @Override
    public int getDefaultTitleRes() {
        return 0;
    }
}
