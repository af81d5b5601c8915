package app.contextmenu.item;

/**
 * View type 36. The callback is always null and the item is always unchecked.
 */
public class MenuItemType36 extends MenuItem2 {
    public interface MenuCallback {
    }
    public MenuCallback getCallback() {
        return null;
    }

    public boolean isChecked() {
        return false;
    }
    @Override
    public int getViewType() {
        return 36;
    }
}
