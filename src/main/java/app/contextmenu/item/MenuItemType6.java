package app.contextmenu.item;

/**
 * View type 6. hasSmallTopGap always returns false.
 */
public class MenuItemType6 extends MenuItem2 {

    @Override
    public int getViewType() {
        return 6;
    }

    public boolean hasSmallTopGap() {
        return false;
    }
}
