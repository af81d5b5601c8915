package app.contextmenu.item;

/**
 * Supplies only view type 62. Title resource and id keep the MenuItem2 defaults.
 */
public class MenuItemType62 extends MenuItem2 {
    @Override
    public int getViewType() {
        return 62;
    }
}
