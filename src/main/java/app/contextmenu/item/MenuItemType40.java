package app.contextmenu.item;

import android.view.View;

import app.settings.StateSource;

/**
 * View type 40. It is invisible, disabled and unchecked, with no subtitle or click listener.
 * isItemEnabled returns true.
 */
public class MenuItemType40 extends MenuItem2 implements StateSource {
    public View.OnClickListener getClickListener() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
    @Override
    public boolean isVisible() {
        return false;
    }

    public boolean isChecked() {
        return false;
    }

    @Override
    public int getViewType() {
        return 40;
    }
    public boolean isItemEnabled() {
        return true;
    }
    public String getSubtitle() {
        return null;
    }
    @Override
    public int getDefaultTitleRes() {
        return 0;
    }
}
