package app.contextmenu.item;

import android.widget.CompoundButton;

import com.hv.galsarel.proto.views.CheckableLinearLayout;

import app.settings.StateSource;

/**
 * Checkable entry of view type 8. Every getter returns a fixed default: unchecked, no icon,
 * invisible, disabled, no texts, icon 0 and title resource 0. Only isVisible4 returns true.
 */
public class CheckableMenuItemA extends MenuItem2 implements StateSource {

    public boolean isChecked() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return false;
    }
    @Override
    public boolean isEnabled() {
        return false;
    }
    @Override
    public int getViewType() {
        return 8;
    }
    /**
     * wrapper is unused, and the listener is always null.
     */
    public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout wrapper) {
        return null;
    }

    public int getIconRes() {
        return 0;
    }

    @Override
    public int getDefaultTitleRes() {
        return 0;
    }

    public String getSubtitle() {
        return null;
    }
    public String getTitleText() {
        return null;
    }

    public String getIconTag() {
        return null;
    }

    public boolean isIconVisible() {
        return false;
    }

    public boolean isVisible4() {
        return true;
    }

    public boolean isEnabled7() {
        return false;
    }

    // Whether the row takes taps; a row that doesn't keeps its state.
    public boolean isItemEnabled() {
        return true;
    }
}
