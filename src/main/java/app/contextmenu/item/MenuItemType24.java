package app.contextmenu.item;

import android.view.View;

/**
 * View type 24, with title resource 0, a null title and no click listener.
 */
public class MenuItemType24 extends MenuItem2 {

    public View.OnClickListener getClickListener() {
        return null;
    }

    @Override
    public int getDefaultTitleRes() {
        return 0;
    }
    @Override
    public int getViewType() {
        return 24;
    }
    public String getTitle() {
        return null;
    }
}
