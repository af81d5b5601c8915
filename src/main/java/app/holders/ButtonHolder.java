/*
 * Binds a MenuItemType24 to a button row: it sets the click handler and a label taken from the
 * string resource, or from the title text when the resource id is 0.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import com.hv.galsarel.base.R;

import app.contextmenu.item.MenuItemType24;

public class ButtonHolder extends BaseHolder {

    private TextView buttonText;
    private View clickView;

    public ButtonHolder(View view) {
        super(view);
        buttonText = view.findViewById(R.id.btnText);
        clickView = view.findViewById(R.id.requestButtonClick);
    }

    public void bind(final MenuItemType24 type) {
        // Replaced on every bind, so a recycled row never keeps an earlier item's listener.
        clickView.setOnClickListener(type.getClickListener());

        if (type.getTitleRes() != 0) {
            buttonText.setText(type.getTitleRes());
        } else {
            buttonText.setText(type.getTitle());
        }
    }
}
