package app.contextmenu.item;

import android.view.View;

/**
 * Unlike the other items, this one does not implement StateSource; icon and title resources are
 * both 0.
 */
public class SpacerItem extends MenuItem2 {
    @Override
    public int getViewType() {
        return 37;
    }

    public View.OnClickListener getClickListener() {
        return null;
    }

    public int getIconRes() {
        return 0;
    }

    @Override
    public int getDefaultTitleRes() {
        return 0;
    }

    public String getIconTag() {
        return null;
    }

    public boolean isLocked() {
        return false;
    }
}
