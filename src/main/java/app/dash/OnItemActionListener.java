/*
 * Callback receiving the integer id of a tapped action item.
 */
package app.dash;

public interface OnItemActionListener {
    void onItemClick(int id);
}
