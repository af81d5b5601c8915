/*
 * Exposes a list's emptiness, item count, selection, column count and page index.
 */
package app.list;

public interface ListSource {
    boolean isEmpty();
    int getItemCount();
    int getSelectedIndex();
    int getColumnCount();
    int getPageIndex();
}
