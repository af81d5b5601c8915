package app.contextmenu.item;

import app.settings.StateSource;

/**
 * View type 18. It is invisible and disabled, with priority and body text resource 0.
 */
public class MenuItemType18 extends MenuItem2 implements StateSource {

    public int getPriority() {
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
