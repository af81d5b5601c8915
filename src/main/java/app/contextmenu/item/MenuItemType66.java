package app.contextmenu.item;

import android.view.View;

import app.settings.StateSource;

/**
 * View type 66, always visible and enabled. Title and description resources are 0, and there is no
 * click listener.
 */
public class MenuItemType66 extends MenuItem2 implements StateSource {
    @Override
    public boolean isVisible() {
        return true;
    }
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getViewType() {
        return 66;
    }
    public int getDefaultTitle() {
        return 0;
    }

    public int getDefaultDescription() {
        return 0;
    }

    public View.OnClickListener getClickListener() {
        return null;
    }

    // Title and description resources; the older rows give them as getDefaultTitle and
    // getDefaultDescription.
    public int getTitle() {
        return getDefaultTitle();
    }

    public int getDescription() {
        return getDefaultDescription();
    }
}
