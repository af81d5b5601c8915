package app.contextmenu.item;

import android.view.View;

import org.jetbrains.annotations.Nullable;

import app.settings.StateSource;

/**
 * View type 57. Visibility reads the visible field. Neither field is assigned here, so both
 * getters return false.
 */
public class MenuItemType57 extends MenuItem2 implements StateSource {
    private boolean enabled;
    @Override
    public boolean isEnabled() {
        return enabled;
    }
    private boolean visible;
    @Override
    public boolean isVisible() {
        return visible;
    }

    @Nullable
    public View.OnClickListener getClickListener() {
        return null;
    }

    @Override
    public int getViewType() {
        return 57;
    }
}
