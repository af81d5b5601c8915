/*
 * Shows a MenuItemType12's string resource in the root view, which must itself be a TextView, or
 * the constructor's cast throws.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import app.contextmenu.item.MenuItemType12;

public class TextHolder extends BaseHolder {

    private TextView label;

    public TextHolder(View rootView) {
        super(rootView);
        label = (TextView) rootView;
    }

    public void bind(MenuItemType12 menuItem) {
        label.setText(menuItem.getTitleRes());
    }
}
