package app.contextmenu.item;

import android.view.View;

/**
 * View type 36. The callback is always null and the sleep timer never reads as running.
 */
public class MenuItemType36 extends MenuItem2 {
    public interface MenuCallback {
        void onClick(View view);
    }
    public MenuCallback getCallback() {
        return null;
    }

    public boolean isSleepTimerRunning() {
        return false;
    }
    @Override
    public int getViewType() {
        return 36;
    }
}
