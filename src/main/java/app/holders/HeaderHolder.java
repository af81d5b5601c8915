package app.holders;

import android.view.View;
import android.widget.TextView;

import com.hv.galsarel.base.R;

import app.contextmenu.item.MenuItemType6;

public class HeaderHolder extends BaseHolder {

    private TextView text;

    public HeaderHolder(View view) {
        super(view);
        text = view.findViewById(R.id.headerText);
    }

    public void bind(final MenuItemType6 type) {
        text.setText(type.getTitleRes());

        int paddingHorizontalPx = text.getResources().getDimensionPixelSize(R.dimen.activity_settings_item_padding_horizontal);
        // hasSmallTopGap chooses the top gap: 8dp when true, 32dp otherwise. At density
        // 2.0 that is 16px or 64px. Bottom padding is always 0.
        if (type.hasSmallTopGap()) {
            text.setPadding(paddingHorizontalPx, (int) (8f * text.getResources().getDisplayMetrics().density), paddingHorizontalPx, 0);
        } else {
            text.setPadding(paddingHorizontalPx, (int) (32f * text.getResources().getDisplayMetrics().density), paddingHorizontalPx, 0);
        }
    }
}
