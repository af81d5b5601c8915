/*
 * Binds a MenuItemType20 alert card: an optional title with its own font, a body, an optional
 * button row, a badge, and a click listener on the whole card. The constructor records the card's
 * original bottom padding. bind then sets the padding to zero when there is no button and restores
 * it when there is one, and this keeps working after the row has been recycled through several
 * items.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import app.contextmenu.item.MenuItemType20;
import com.hv.galsarel.base.R;
import com.hv.galsarel.helpers.SystemCompat;

public class AlertCardHolder extends BaseHolder {

    private final TextView titleText;
    private final TextView bodyText;
    private final TextView buttonText;
    private final View buttonBox;
    private final View fullBox;
    private final TextView titleBadge;
    /**
     * Read before any bind changes the padding. Reading it later could pick up the zero that a
     * card without a button sets.
     */
    private final int fullBoxPaddingBottom;

    public AlertCardHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.textTitle);
        bodyText = itemView.findViewById(R.id.textBody);
        buttonText = itemView.findViewById(R.id.textButton);
        buttonBox = itemView.findViewById(R.id.buttonBox);
        fullBox = itemView.findViewById(R.id.boxFull);
        titleBadge = itemView.findViewById(R.id.titleBadge);
        fullBoxPaddingBottom = fullBox.getPaddingBottom();
    }

    public void bind(MenuItemType20 alertCardItem) {
        // A zero title id hides the title. Otherwise a zero font id falls back to app_font_medium.
        if (alertCardItem.getTitleRes() != 0) {
            titleText.setText(alertCardItem.getTitleRes());
            titleText.setVisibility(View.VISIBLE);

            int titleFont = alertCardItem.getTitleFontRes();
            if (titleFont == 0) {
                titleFont = R.font.app_font_medium;
            }
            titleText.setTypeface(SystemCompat.getFontSafe(rootView.getContext(), titleFont));
        } else {
            titleText.setVisibility(View.GONE);
        }

        // A zero body or button id leaves the text the view already had, which after recycling is
        // the previous card's text.
        if (alertCardItem.getBodyRes() != 0) {
            bodyText.setText(alertCardItem.getBodyRes());
        }
        if (alertCardItem.getButtonTextRes() != 0) {
            buttonText.setText(alertCardItem.getButtonTextRes());
        }
        // A null listener clears any listener set by an earlier bind.
        rootView.setOnClickListener(alertCardItem.getClickListener());
        buttonBox.setVisibility(alertCardItem.hasButton() ? View.VISIBLE : View.GONE);
        // Without a button the bottom padding goes to zero, with one it is restored. The other three
        // sides are kept.
        fullBox.setPadding(
                fullBox.getPaddingLeft(),
                fullBox.getPaddingTop(),
                fullBox.getPaddingRight(),
                alertCardItem.hasButton() ? fullBoxPaddingBottom : 0);

        // The badge text is set even when the badge is hidden.
        titleBadge.setVisibility(alertCardItem.isBadgeVisible() ? View.VISIBLE : View.GONE);
        titleBadge.setText(alertCardItem.getBadgeText());
    }
}
