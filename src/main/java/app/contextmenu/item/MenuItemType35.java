package app.contextmenu.item;

import androidx.annotation.Nullable;

/**
 * View type 35, with a nullable title that is always null and title resource 0.
 */
public class MenuItemType35 extends MenuItem2 {

    @Override
    public int getViewType() {
        return 35;
    }

    @Override
    public int getDefaultTitleRes() {
        return 0;
    }

    @Nullable
    public String getTitle() {
        return null;
    }
}
