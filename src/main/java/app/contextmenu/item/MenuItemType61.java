package app.contextmenu.item;

import android.view.View;

import androidx.annotation.Nullable;

import app.settings.StateSource;

/**
 * View type 61. It is invisible and disabled through StateSource, with isEnabled10 true. It has no
 * title text or click listener, and icon resource 0.
 */
public class MenuItemType61 extends MenuItem2 implements StateSource {
    public View.OnClickListener getClickListener() {
        return null;
    }

    public int getIconRes() {
        return 0;
    }
    @Override
    public boolean isEnabled() {
        return false;
    }
    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public int getViewType() {
        return 61;
    }

    public boolean isEnabled10() {
        return true;
    }

    @Nullable
    public String getTitleText() {
        return null;
    }
}
