/*
 * Holds a header row's text view and sets it from a menu item's string resource.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import com.hv.galsarel.base.R;

import app.contextmenu.item.MenuItemType39;

public class BigHeaderHolder extends BaseHolder {

    private final TextView text;

    public BigHeaderHolder(View view) {
        super(view);
        text = view.findViewById(R.id.headerText);
    }

    public void bind(MenuItemType39 item) {
        // getTitleRes must be a valid string resource id, because setText(int) looks it up as a
        // resource.
        text.setText(item.getTitleRes());
    }
}
