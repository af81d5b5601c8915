package app.contextmenu.item;

import androidx.annotation.Nullable;

/**
 * View type 48. Text size is fixed at 14 and the title is null. Text color, side and top
 * margins and title resource are all 0.
 */
public class MenuItemType48 extends MenuItem2 {

    public float getTextSize() {
        return 14.0f;
    }

    @Nullable
    public String getTitle() {
        return null;
    }

    @Override
    public int getViewType() {
        return 48;
    }
    @Override
    public int getDefaultTitleRes() {
        return 0;
    }
    public int getTopMargin() {
        return 0;
    }
    public int getTextColor() {
        return 0;
    }
    public int getSideMargin() {
        return 0;
    }
}
