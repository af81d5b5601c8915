/*
 * Expandable menu row offering a list of IconItem children, an icon click listener and a cell
 * layout resource, returned here as null, null and 0. It reports itself visible, enabled and
 * expanded, with view type 45.
 */
package app.contextmenu.item;

import app.iconpicker.IconItem;
import app.iconpicker.IconsAdapter;

import app.settings.StateSource;

import java.util.ArrayList;

public class ExpandableItem extends MenuItem2 implements StateSource {
    public IconsAdapter.OnIconClickListener getIconClickListener() {
        return null;
    }

    @Override
    public int getViewType() {
        return 45;
    }

    /**
     * Returns null, like getIconClickListener, so callers must check before iterating or binding.
     */
    public ArrayList<IconItem> getChildren() {
        return null;
    }

    public int getCellLayoutRes() {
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

    public boolean isExpanded() {
        return true;
    }
}
