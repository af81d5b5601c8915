/*
 * Renders a settings row with a tappable area and a label; the constructor binds both views, and
 * bindItem copies the item's listener and text into them each time the holder is reused.
 */
package com.hv.galsarel.proto.settings.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.settings.items.ButtonSettingItem;

public class SingleButtonViewHolder extends SettingsHolder {

    @BindView(R.id.btnText)
    TextView btnText;

    @BindView(R.id.requestButtonClick)
    View requestButtonClick;

    public SingleButtonViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bindItem(ButtonSettingItem item) {
        requestButtonClick.setOnClickListener(item.getClickListener());

        // Id 0 means no string resource, so the item's literal text is shown.
        if (item.getTextResId() != 0) {
            btnText.setText(item.getTextResId());
        } else {
            btnText.setText(item.getText());
        }
    }

}
