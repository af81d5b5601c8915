package app.contextmenu.item;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.settings.StateSource;

/**
 * View type 51. It is invisible and disabled, with no icon tag, subtitle, icon drawable or click
 * listener, and no line limit on the subtitle. Title color and title resource are 0, and
 * isItemEnabled returns true.
 */
public class MenuItemType51 extends MenuItem2 implements StateSource {

    public View.OnClickListener getClickListener() {
        return null;
    }

    public Drawable getIcon() {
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

    public String getIconTag() {
        return null;
    }

    @Override
    public int getViewType() {
        return 51;
    }
    public boolean isSubtitleSingleLine() {
        return false;
    }
    public boolean isItemEnabled() {
        return true;
    }
    public String getSubtitle() {
        return null;
    }
    public int getTitleColor() {
        return 0;
    }
}
