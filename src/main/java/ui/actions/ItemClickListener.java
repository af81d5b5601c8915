/*
 * Callback that receives a list item together with its view.
 */
package ui.actions;

import android.view.View;

import app.feed.items.ListItem;

public interface ItemClickListener {
    void onItemClick(ListItem item, View view);
}
