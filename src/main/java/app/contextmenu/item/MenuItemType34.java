package app.contextmenu.item;

import androidx.annotation.Nullable;

/**
 * View type 34, with a null title. Side and top margins and title resource are 0.
 */
public class MenuItemType34 extends MenuItem2 {
    public int getSideMargin() {
        return 0;
    }

    @Nullable
    public String getTitle() {
        return null;
    }
    @Override
    public int getViewType() {
        return 34;
    }
    public int getTopMargin() {
        return 0;
    }
    @Override
    public int getDefaultTitleRes() {
        return 0;
    }
}
