package app.contextmenu.item;

/**
 * View type 6. isChecked always returns false.
 */
public class MenuItemType6 extends MenuItem2 {

    @Override
    public int getViewType() {
        return 6;
    }

    public boolean isChecked() {
        return false;
    }
}
