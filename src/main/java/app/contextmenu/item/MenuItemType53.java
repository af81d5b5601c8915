package app.contextmenu.item;

/**
 * Supplies only view type 53. Title resource and id keep the MenuItem2 defaults.
 */
public class MenuItemType53 extends MenuItem2 {
    @Override
    public int getViewType() {
        return 53;
    }
}
