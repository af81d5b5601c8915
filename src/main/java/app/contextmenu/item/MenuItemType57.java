package app.contextmenu.item;

import android.view.View;

import org.jetbrains.annotations.Nullable;

import app.settings.StateSource;

/**
 * View type 57. Visibility reads the checked field. Neither field is assigned here, so both
 * getters return false.
 */
public class MenuItemType57 extends MenuItem2 implements StateSource {
    private boolean enabled;
    @Override
    public boolean isEnabled() {
        return enabled;
    }
    private boolean checked;
    @Override
    public boolean isVisible() {
        return checked;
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
