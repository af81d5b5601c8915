/*
 * Menu row with view type 50 and default title resource 0 that reports itself visible and enabled.
 */
package app.contextmenu.item;

import app.settings.StateSource;

public class SelectableItem extends MenuItem2 implements StateSource {
    @Override
    public int getViewType() {
        return 50;
    }

    @Override
    public int getDefaultTitleRes() {
        return 0;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
