/*
 * Holds a button row's label and its clickable area, and sets the label from a menu item's string
 * resource.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import com.hv.galsarel.base.R;

import app.contextmenu.item.MenuItemType41;

public class SimpleTextButtonHolder extends BaseHolder {

    /**
     * Exposed for click handling outside this holder; bind sets only the label.
     */
    public View clickView;
    private final TextView text;

    public SimpleTextButtonHolder(View view) {
        super(view);
        clickView = view.findViewById(R.id.itemClickBox);
        text = view.findViewById(R.id.btnText);
    }

    public void bind(MenuItemType41 item) {
        text.setText(item.getTitleRes());
    }
}
