/*
 * Binds a MenuItemType47 to a two-line clickable row. A listener set once in the constructor
 * forwards each click to the listener of the item stored by the latest bind, so rebinding changes
 * the target without adding listeners. bind sets both texts and passes the item and the root view
 * to applyBackground.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import app.contextmenu.item.MenuItemType47;
import com.hv.galsarel.base.R;

public class ClickableTextHolder extends BaseHolder {

    private final TextView text1;
    private final TextView text2;
    private MenuItemType47 clickAction;

    public ClickableTextHolder(View itemView) {
        super(itemView);

        text1 = itemView.findViewById(R.id.settingsItemText1);
        text2 = itemView.findViewById(R.id.settingsItemText2);

        itemView.setOnClickListener((e) -> {
            // Clicks before the first bind, or on an item with no listener, are ignored.
            if (clickAction != null && clickAction.getClickListener() != null) {
                clickAction.getClickListener().onClick(e);
            }
        });
    }

    public void bind(MenuItemType47 menuItemType47) {
        clickAction = menuItemType47;
        // Zero resources clear the text instead of leaving a recycled value.
        if (menuItemType47.getTitleRes() != 0) {
            text1.setText(menuItemType47.getTitleRes());
        } else {
            text1.setText("");
        }
        if (menuItemType47.getSubtitleRes() != 0) {
            text2.setText(menuItemType47.getSubtitleRes());
        } else {
            text2.setText("");
        }
        applyBackground(menuItemType47, rootView);
    }
}
