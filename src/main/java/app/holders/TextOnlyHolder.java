/*
 * Shows an item's getValue as the row text. The root view must be a TextView, or the cast throws.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import app.contextmenu.item.MenuItemType38;

public class TextOnlyHolder extends BaseHolder {
    public TextOnlyHolder(View itemView) {
        super(itemView);
    }

    public void bind(MenuItemType38 textOnlyMenuItem) {
        TextView rootTextView = (TextView) rootView;
        rootTextView.setText(textOnlyMenuItem.getValue());
    }
}
