package app.contextmenu.item;

import android.view.View;

import app.settings.StateSource;

/**
 * View type 26. It is invisible and disabled through StateSource, yet isBottomDividerVisible
 * returns true. It has no icon tag, icon or click listener.
 */
public class MenuItemType26 extends MenuItem2 implements StateSource {
    @Override
    public int getViewType() {
        return 26;
    }

    @Override
    public int getDefaultTitleRes() {
        return 0;
    }

    public int getIconRes() {
        return 0;
    }

    public String getDefaultIconTag() {
        return null;
    }
    @Override
    public boolean isVisible() {
        return false;
    }
    public boolean isBottomDividerVisible() {
        return true;
    }
    @Override
    public boolean isEnabled() {
        return false;
    }

    public View.OnClickListener getClickListener() {
        return null;
    }

    public String getIconTag() {
        return getDefaultIconTag();
    }

    public boolean isDividerVisible() {
        return isBottomDividerVisible();
    }
}
