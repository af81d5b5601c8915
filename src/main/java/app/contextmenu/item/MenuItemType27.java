package app.contextmenu.item;

import androidx.annotation.Nullable;

/**
 * View type 27, with a nullable title that is always null and title resource 0.
 */
public class MenuItemType27 extends MenuItem2 {

    @Nullable
    public String getTitle() {
        return null;
    }

    @Override
    public int getDefaultTitleRes() {
        return 0;
    }

    @Override
    public int getViewType() {
        return 27;
    }
}
