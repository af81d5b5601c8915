package app.contextmenu.item;

import app.settings.StateSource;

/**
 * View type 18. It is invisible and disabled, with header and body text resources 0.
 */
public class MenuItemType18 extends MenuItem2 implements StateSource {

    public int getHeaderTextRes() {
        return 0;
    }
    @Override
    public int getViewType() {
        return 18;
    }
    public int getBodyTextRes() {
        return 0;
    }
    @Override
    public boolean isEnabled() {
        return false;
    }
    @Override
    public boolean isVisible() {
        return false;
    }
}
