package app.contextmenu.item;

import android.view.View;

import androidx.annotation.Nullable;

import app.settings.StateSource;

/**
 * View type 7. It is invisible, disabled, not always clickable and shows no icon, with badge text
 * resource 0 and a null badge text and title text. isItemEnabled and isRightIndicatorVisible
 * return true.
 */
public class MenuItemType7 extends MenuItem2 implements StateSource {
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
    public int getViewType() {
        return 7;
    }
    @Override
    public int getDefaultTitleRes() {
        return 0;
    }
    public boolean isAlwaysClickable() {
        return false;
    }

    public int getBadgeTextRes() {
        return 0;
    }
    @Nullable
    public String getBadgeText() {
        return null;
    }
    /**
     * Defaults to 1, the more icon.
     */
    public int getRightSideMode() {
        return 1;
    }


    /**
     * Returns null and has no side effect.
     */
    public String getSummaryText() {
        return null;
    }

    @Nullable
    public String getTitleText() {
        return null;
    }
    public boolean isItemEnabled() {
        return true;
    }


    @Override
    public boolean isVisible() {
        return false;
    }


    public boolean isIconVisible() {
        return false;
    }

    public boolean isRightIndicatorVisible() {
        return true;
    }

    // The second line; the older rows give it as getSummaryText.
    public String getSummary() {
        return getSummaryText();
    }
}
