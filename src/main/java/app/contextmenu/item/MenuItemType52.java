package app.contextmenu.item;

/**
 * Supplies only view type 52. Title resource and id keep the MenuItem2 defaults.
 */
public class MenuItemType52 extends MenuItem2 {
    @Override
    public int getViewType() {
        return 52;
    }
}
