/*
 * Menu entry of view type 17 that reports itself invisible and disabled through StateSource and
 * offers no click listener.
 */
package app.contextmenu.item;

import android.view.View;

import app.settings.StateSource;

public class MenuItemType17 extends MenuItem2 implements StateSource {

    @Override
    public boolean isEnabled() {
        return false;
    }
    @Override
    public boolean isVisible() {
        return false;
    }

    public View.OnClickListener getClickListener() {
        return null;
    }

    @Override
    public int getViewType() {
        return 17;
    }
}
