package app.contextmenu.item;

import android.view.View;

import app.settings.StateSource;

/**
 * View type 2. It is invisible and disabled, with a null icon tag, icon and title resources 0 and
 * no click listener.
 */
public class MenuItemType2 extends MenuItem2 implements StateSource {

    public View.OnClickListener getClickListener() {
        return null;
    }

    public int getIconRes() {
        return 0;
    }

    public String getIconTag() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getDefaultTitleRes() {
        return 0;
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public boolean isVisible() {
        return false;
    }
}
