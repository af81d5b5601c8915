package app.contextmenu.item;

import android.view.View;

import app.settings.StateSource;

/**
 * View type 44. It is invisible and disabled through StateSource, with a null title text,
 * subtitle text and click listener.
 */
public class MenuItemType44 extends MenuItem2 implements StateSource {
    public String getSubtitleText() {
        return null;
    }

    public String getTitleText() {
        return null;
    }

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

    @Override
    public int getViewType() {
        return 44;
    }
}
