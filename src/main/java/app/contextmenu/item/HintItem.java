package app.contextmenu.item;

import android.view.View;

import app.settings.StateSource;

/**
 * Avatar URL, header text and listener are null, and the item is neither visible nor enabled.
 */
public class HintItem extends MenuItem2 implements StateSource {
    @Override
    public int getViewType() {
        return 15;
    }

    public String getAvatarUrl() {
        return null;
    }

    public String getHeaderText() {
        return null;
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
