package app.contextmenu.item;

import app.settings.StateSource;

public class MenuItemType38 extends MenuItem2  implements StateSource {
    @Override
    public int getViewType() {
        return 38;
    }
    /**
     * Private and assigned nowhere in the class, so getValue returns 0; the item is also invisible
     * and disabled.
     */
    private int value;
    public int getValue() {
        return value;
    }
    @Override
    public boolean isVisible() {
        return false;
    }
    @Override
    public boolean isEnabled() {
        return false;
    }
}
