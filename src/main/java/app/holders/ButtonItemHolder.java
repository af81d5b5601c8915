package app.holders;

import android.view.View;
import android.widget.TextView;

import app.contextmenu.item.MenuItemType42;
import com.google.android.material.button.MaterialButton;
import com.hv.galsarel.base.R;

public class ButtonItemHolder extends BaseHolder {

    public View itemClickBox;
    private final MaterialButton button;
    private final TextView text1;
    private final TextView text2;

    public ButtonItemHolder(View itemView) {
        super(itemView);

        itemClickBox = itemView.findViewById(R.id.itemClickBox);
        button = itemView.findViewById(R.id.button);
        text1 = itemView.findViewById(R.id.settingsItemText1);
        text2 = itemView.findViewById(R.id.settingsItemText2);
    }

    public void bind(MenuItemType42 menuItem) {
        text1.setText(menuItem.getTitleRes());
        // getDescriptionRes is a string resource id, and zero hides the second line.
        if (menuItem.getDescriptionRes() != 0) {
            text2.setText(menuItem.getDescriptionRes());
        }
        text2.setVisibility(menuItem.getDescriptionRes() == 0 ? View.GONE : View.VISIBLE);
        // The button label comes from getButtonTextRes, read as a string resource.
        button.setText(menuItem.getButtonTextRes());

        // The click listener goes on the button. The row box only mirrors isItemEnabled.
        button.setOnClickListener(menuItem.getClickListener());
        itemClickBox.setEnabled(menuItem.isButtonEnabled());

        applyBackground(menuItem, itemClickBox);
    }
}
