package app.contextmenu.item;

import android.view.View;

/**
 * View type 16: a row with an icon, a title and a text on the right (the sleep timer's remaining
 * time).
 */
public class SleepTimerItem extends MenuItem2 {
    @Override
    public int getViewType() {
        return 16;
    }

    public View.OnClickListener getClickListener() {
        return null;
    }

    public int getAccentColor() {
        return 0;
    }

    public int getIconRes() {
        return 0;
    }

    public String getIconTag() {
        return null;
    }

    public String getRightText() {
        return null;
    }
}
