package app.contextmenu.item;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * View type 65. It is always enabled, with a null agree text, cancel text, click listener and
 * cancel click listener.
 */
public class MenuItemType65 extends MenuItem2 {
    @Override
    public int getViewType() {
        return 65;
    }

    public String getAgreeText() {
        return null;
    }

    public String getCancelText() {
        return null;
    }

    @Nullable
    public View.OnClickListener getClickListener() {
        return null;
    }

    @Nullable
    public View.OnClickListener getCancelClickListener() {
        return null;
    }

    public boolean isEnabled() {
        return true;
    }
}
