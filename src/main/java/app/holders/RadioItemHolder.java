/*
 * Binds a MenuItemType40 to a row with a title, an optional subtitle and a radio button. bind sets
 * the texts, enables or disables the click box and both texts, sets the checked state, and passes
 * the item and the click box to applyBackground. No click listener is set in this class;
 * itemClickBox and radioButton are public fields.
 */
package app.holders;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import app.contextmenu.item.MenuItemType40;
import com.hv.galsarel.base.R;

public class RadioItemHolder extends BaseHolder {

    public View itemClickBox;
    public RadioButton radioButton;
    private final TextView text1;
    private final TextView text2;

    public RadioItemHolder(View itemView) {
        super(itemView);

        itemClickBox = itemView.findViewById(R.id.itemClickBox);
        radioButton = itemView.findViewById(R.id.radioButton);
        text1 = itemView.findViewById(R.id.settingsItemText1);
        text2 = itemView.findViewById(R.id.settingsItemText2);
    }

    public void bind(MenuItemType40 menuItem) {
        // A null or empty subtitle hides the second line.
        boolean hasText = menuItem.getSubtitle() != null && menuItem.getSubtitle().length() > 0;

        text1.setText(menuItem.getTitleRes());
        text2.setText(menuItem.getSubtitle());
        text2.setVisibility(hasText ? View.VISIBLE : View.GONE);

        // isItemEnabled controls the click box and both texts. The radio's checked state is set
        // regardless.
        itemClickBox.setEnabled(menuItem.isItemEnabled());
        text1.setEnabled(menuItem.isItemEnabled());
        text2.setEnabled(menuItem.isItemEnabled());

        // Set on every bind, so a recycled row shows this item's state rather than the previous
        // one's.
        radioButton.setChecked(menuItem.isChecked());

        applyBackground(menuItem, itemClickBox);
    }
}
