package app.contextmenu.item;

/**
 * Supplies only view type 64. Title resource and id keep the MenuItem2 defaults.
 */
public class MenuItemType64 extends MenuItem2 {
    @Override
    public int getViewType() {
        return 64;
    }
}
