/*
 * Shows a settings card with an optional title, body text and an optional button area; the
 * constructor binds the views and records the card's original bottom padding, which bindItem
 * restores or removes depending on whether the button is shown.
 */
package com.hv.galsarel.proto.settings.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.settings.items.TextWithButtonItem;

public class TextWithButtonViewHolder extends SettingsHolder {

    @BindView(R.id.textTitle)
    TextView textTitle;

    @BindView(R.id.textBody)
    TextView textBody;

    @BindView(R.id.textButton)
    TextView textButton;

    @BindView(R.id.buttonBox)
    View buttonBox;

    @BindView(R.id.boxFull)
    View boxFull;

    private final int boxFullPaddingBottom;

    public TextWithButtonViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Captured once, before any bind changes it, so padding set to 0 for a buttonless item can
        // be restored for a later item.
        boxFullPaddingBottom = boxFull.getPaddingBottom();
    }

    public void bindItem(TextWithButtonItem item) {

        if (item.getTitleResId() != 0) {
            textTitle.setText(item.getTitleResId());
            textTitle.setVisibility(View.VISIBLE);
        } else {
            textTitle.setVisibility(View.GONE);
        }

        // With id 0 the body and button views are left as they were, unlike the title, which is
        // hidden.
        if (item.getBodyResId() != 0) {
            textBody.setText(item.getBodyResId());
        }

        if (item.getButtonResId() != 0) {
            textButton.setText(item.getButtonResId());
        }

        itemView.setOnClickListener(item.getClickListener());
        buttonBox.setVisibility(item.isButtonVisible() ? View.VISIBLE : View.GONE);
        boxFull.setPadding(boxFull.getPaddingLeft(), boxFull.getPaddingTop(),
                boxFull.getPaddingRight(), item.isButtonVisible() ? boxFullPaddingBottom : 0);
    }

}
