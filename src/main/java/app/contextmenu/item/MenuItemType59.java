package app.contextmenu.item;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * View type 59. isEnabled here overrides nothing and always returns true. Title text and listener
 * are null.
 */
public class MenuItemType59 extends MenuItem2 {


    @Nullable
    public String getTitleText() {
        return null;
    }

    @Override
    public int getViewType() {
        return 59;
    }

    @Override
    public int getDefaultTitleRes() {
        return 0;
    }

    public View.OnClickListener getClickListener() {
        return null;
    }

    public boolean isEnabled() {
        return true;
    }
}
