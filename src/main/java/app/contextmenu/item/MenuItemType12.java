package app.contextmenu.item;

/**
 * View type 12, with title resource 0.
 */
public class MenuItemType12 extends MenuItem2 {
    @Override
    public int getViewType() {
        return 12;
    }
    @Override
    public int getDefaultTitleRes() {
        return 0;
    }
}
