/*
 * Menu row offering title, subtitle, footer and separate action and row click listeners, all
 * returned as null here; its view type is 9 and it reports itself neither visible nor enabled.
 */
package app.contextmenu.item;

import android.view.View;

import app.settings.StateSource;

public class DetailedItem extends MenuItem2 implements StateSource {
    @Override
    public int getViewType() {
        return 9;
    }

    public String getTitle() {
        return null;
    }

    public View.OnClickListener getActionListener() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    public View.OnClickListener getRowClickListener() {
        return null;
    }

    public String getFooter() {
        return null;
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
