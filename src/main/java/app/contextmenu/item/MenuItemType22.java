package app.contextmenu.item;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.settings.StateSource;

/**
 * View type 22. It is invisible and disabled, with no icon drawable, subtitle or click listener,
 * and no single-line limit on the subtitle. Title color and title resource are 0, and
 * isItemEnabled returns true.
 */
public class MenuItemType22 extends MenuItem2 implements StateSource {

    public Drawable getIcon() {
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
    public int getDefaultTitleRes() {
        return 0;
    }
    public int getTitleColor() {
        return 0;
    }

    public boolean isItemEnabled() {
        return true;
    }
    public boolean isSubtitleSingleLine() {
        return false;
    }
    @Override
    public int getViewType() {
        return 22;
    }
    public String getSubtitle() {
        return null;
    }
}
