package app.contextmenu.item;

/**
 * Supplies only view type 10. Title resource and id keep the MenuItem2 defaults.
 */
public class MenuItemType10 extends MenuItem2 {
    @Override
    public int getViewType() {
        return 10;
    }
}
