package app.contextmenu.item;

import android.view.View;

/**
 * View type 41, with title resource 0 and no click listener.
 */
public class MenuItemType41 extends MenuItem2 {
    public View.OnClickListener getClickListener() {
        return null;
    }
    @Override
    public int getViewType() {
        return 41;
    }
    @Override
    public int getDefaultTitleRes() {
        return 0;
    }
}
