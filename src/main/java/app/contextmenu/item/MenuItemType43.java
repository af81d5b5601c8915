package app.contextmenu.item;

/**
 * Supplies only view type 43. It keeps title resource 0 and a null id from MenuItem2.
 */
public class MenuItemType43 extends MenuItem2 {
    @Override
    public int getViewType() {
        return 43;
    }
}
