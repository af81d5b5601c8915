/*
 * Callback that ContextMenuItemHolder invokes with its bound item on a tap.
 */
package app.contextmenu;

import androidx.annotation.NonNull;

public interface ContextMenuItemListener {
    void onItemClick(@NonNull ContextMenuItem item);
}
