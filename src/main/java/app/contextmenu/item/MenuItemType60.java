package app.contextmenu.item;

import androidx.annotation.Nullable;

import app.settings.StateSource;

/**
 * View type 60. It is invisible and disabled through StateSource, while isEnabled9 returns true.
 * The title text is null.
 */
public class MenuItemType60 extends MenuItem2 implements StateSource {
    @Override
    public int getViewType() {
        return 60;
    }
    @Override
    public int getDefaultTitleRes() {
        return 0;
    }

    @Nullable
    public String getTitleText() {
        return null;
    }

    @Override
    public boolean isVisible() {
        return false;
    }
    public boolean isEnabled9() {
        return true;
    }
    @Override
    public boolean isEnabled() {
        return false;
    }
}
