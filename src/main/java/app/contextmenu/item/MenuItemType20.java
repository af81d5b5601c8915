package app.contextmenu.item;

import android.view.View;

import app.settings.StateSource;

/**
 * View type 20. It is invisible, disabled and unchecked, with no title or listener. Body, card
 * title, text size and button text are 0, and isButtonVisible is true.
 */
public class MenuItemType20 extends MenuItem2 implements StateSource {
    public boolean isChecked() {
        return false;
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
        return 20;
    }
    public String getTitle() {
        return null;
    }
    public View.OnClickListener getClickListener() {
        return null;
    }

    public int getDefaultBodyRes() {
        return 0;
    }


    public int getDefaultCardTitleRes() {
        return 0;
    }
    public int getTextSize() {
        return 0;
    }
    public boolean isButtonVisible() {
        return true;
    }
    public int getDefaultButtonTextRes() {
        return 0;
    }

    // The card's texts; the older rows give them as getDefaultCardTitleRes (title),
    // getDefaultBodyRes (body) and getDefaultButtonTextRes (button), the button's presence as
    // isButtonVisible.
    @Override
    public int getTitleRes() {
        return getDefaultCardTitleRes();
    }

    public int getBodyRes() {
        return getDefaultBodyRes();
    }

    public int getButtonTextRes() {
        return getDefaultButtonTextRes();
    }

    public boolean hasButton() {
        return isButtonVisible();
    }

    public int getTitleFontRes() {
        return 0;
    }

    public boolean isBadgeVisible() {
        return false;
    }

    public String getBadgeText() {
        return null;
    }
}
