/*
 * Menu row with view type 11 and a null click listener that reports itself neither visible nor
 * enabled.
 */
package app.contextmenu.item;

import android.view.View;

import app.settings.StateSource;

public class PlainItem extends MenuItem2 implements StateSource {
    @Override
    public int getViewType() {
        return 11;
    }

    public View.OnClickListener getClickListener() {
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
