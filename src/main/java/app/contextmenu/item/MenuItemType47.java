package app.contextmenu.item;

import android.view.View;

import app.settings.StateSource;

/**
 * View type 47, always visible and enabled, with subtitle resource 0 and no click listener.
 */
public class MenuItemType47 extends MenuItem2 implements StateSource {
    @Override
    public int getViewType() {
        return 47;
    }

    public View.OnClickListener getClickListener() {
        return null;
    }

    public int getSubtitleRes() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }


}
