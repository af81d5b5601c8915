package app.contextmenu.item;

import android.widget.CompoundButton;

import com.hv.galsarel.proto.views.CheckableLinearLayout;

import app.settings.StateSource;

/**
 * Checkable entry of view type 33 with fixed defaults: unchecked, no icon, invisible, disabled,
 * no texts, icon 0 and title resource 0. isVisible5 returns true.
 */
public class CheckableMenuItemB extends MenuItem2 implements StateSource {

    public boolean isChecked() {
        return false;
    }

    @Override
    public int getViewType() {
        return 33;
    }

    /**
     * wrapper is unused, and null is always returned.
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
    @Override
    public boolean isVisible() {
        return false;
    }
    public boolean isVisible5() {
        return true;
    }
    @Override
    public boolean isEnabled() {
        return false;
    }

    public boolean isEnabled8() {
        return false;
    }

    // Whether the row takes taps; a row that doesn't keeps its state.
    public boolean isItemEnabled() {
        return true;
    }
}
