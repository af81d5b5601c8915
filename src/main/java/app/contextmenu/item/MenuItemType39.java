package app.contextmenu.item;

/**
 * Supplies only view type 39. Title resource and id keep the MenuItem2 defaults.
 */
public class MenuItemType39 extends MenuItem2 {

    @Override
    public int getViewType() {
        return 39;
    }
}
