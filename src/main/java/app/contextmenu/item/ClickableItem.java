/*
 * Menu row whose enabled and visible states come from two private fields that no method here
 * assigns. The click listener and title are null, getViewType returns 58, and isHidden returns
 * true.
 */
package app.contextmenu.item;

import android.view.View;

import app.settings.StateSource;

import org.jetbrains.annotations.Nullable;

public class ClickableItem extends MenuItem2 implements StateSource {
    private boolean enabled;
    private boolean visible;

    /**
     * Enabled state comes from enabled and visibility from visible; both fields start false.
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Nullable
    public View.OnClickListener getClickListener() {
        return null;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public int getViewType() {
        return 58;
    }

    @Nullable
    public String getTitle() {
        return null;
    }

    public boolean isHidden() {
        return true;
    }
}
