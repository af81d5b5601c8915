package app.contextmenu.item;

/**
 * Supplies only view type 63. Title resource and id keep the MenuItem2 defaults.
 */
public class MenuItemType63 extends MenuItem2 {
    @Override
    public int getViewType() {
        return 63;
    }
}
