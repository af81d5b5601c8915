package app.contextmenu.item;

import android.view.View;

import app.settings.StateSource;

/**
 * View type 42. It is invisible and disabled through StateSource, though isItemEnabled returns
 * true. Button text, description and title resources are 0.
 */
public class MenuItemType42 extends MenuItem2 implements StateSource {

    public int getDefaultButtonTextRes() {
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

    public View.OnClickListener getClickListener() {
        return null;
    }

    @Override
    public int getDefaultTitleRes() {
        return 0;
    }
    @Override
    public int getViewType() {
        return 42;
    }
    public int getDefaultDescriptionRes() {
        return 0;
    }
    public boolean isItemEnabled() {
        return true;
    }

    // The second line and the button's text; the older rows give them as getDefaultDescriptionRes
    // and getDefaultButtonTextRes.
    public int getDescriptionRes() {
        return getDefaultDescriptionRes();
    }

    public int getButtonTextRes() {
        return getDefaultButtonTextRes();
    }

    public boolean isButtonEnabled() {
        return isItemEnabled();
    }
}
