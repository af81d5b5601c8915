/*
 * Receives reorder moves and dismissals from a touch-gesture callback.
 */
package app.dash;

public interface ReorderListener {
    boolean onItemMoved(int from, int to);

    void onItemDismissed(int position);
}
