/*
 * Binds a header row's text from a menu item, preferring its string resource over its plain title.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import com.hv.galsarel.base.R;

import app.contextmenu.item.MenuItemType28;

public class GrayHeaderHolder extends BaseHolder {

    private final TextView text;

    public GrayHeaderHolder(View view) {
        super(view);
        // findViewById returns null when the layout lacks headerText, and bind would then throw.
        text = view.findViewById(R.id.headerText);
    }

    public void bind(MenuItemType28 item) {
        // A titleRes of 0 falls back to the plain title.
        if (item.getTitleRes() != 0) {
            text.setText(item.getTitleRes());
        } else {
            text.setText(item.getTitle());
        }
    }
}
