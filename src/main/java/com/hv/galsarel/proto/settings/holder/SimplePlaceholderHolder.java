/*
 * Shows a menu item's title in a single text view; the constructor binds that view once and bind
 * fills it for each item shown.
 */
package com.hv.galsarel.proto.settings.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hv.galsarel.R;
import app.contextmenu.item.MenuItemType23;

public class SimplePlaceholderHolder extends SettingsHolder {

    @BindView(R.id.btnText)
    TextView placeholder;

    public SimplePlaceholderHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(MenuItemType23 item) {
        // Resource id 0 means no resource is set, so the plain title string is used instead.
        if (item.getTitleRes() != 0) {
            placeholder.setText(item.getTitleRes());
        } else {
            placeholder.setText(item.getTitle());
        }
    }

}
