package app.contextmenu.item;

/**
 * View type 23, with a null title and title resource 0.
 */
public class MenuItemType23 extends MenuItem2 {

    @Override
    public int getViewType() {
        return 23;
    }

    public String getTitle() {
        return null;
    }
    @Override
    public int getDefaultTitleRes() {
        return 0;
    }
}
