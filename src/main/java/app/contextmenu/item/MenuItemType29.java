package app.contextmenu.item;

/**
 * Supplies only view type 29. Title resource and id keep the MenuItem2 defaults.
 */
public class MenuItemType29 extends MenuItem2 {
    @Override
    public int getViewType() {
        return 29;
    }
}
