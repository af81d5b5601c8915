/*
 * Binds a MenuItemType51 menu item to a settings-style row that has a title, an optional subtitle
 * and a right-hand icon. The constructor finds the views once and installs a single click
 * listener. bind stores the item, sets the texts, title color, enabled state and icon, then passes
 * the item and the click box to applyBackground. The listener reads currentItem at the moment of
 * the click, so each rebind sends clicks to the new item without adding listeners.
 */
package app.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.contextmenu.item.MenuItemType51;
import com.hv.galsarel.base.R;
import app.theme.ThemeHelper;

public class ActionItemHolder extends BaseHolder {

    private final ImageView rightIcon;
    private final TextView text1;
    private final TextView text2;
    /**
     * Holds the item from the latest bind. It is null until bind runs, so a click before that does
     * nothing.
     */
    private MenuItemType51 currentItem;
    public View itemClickBox;

    public ActionItemHolder(View itemView) {
        super(itemView);

        itemClickBox = itemView.findViewById(R.id.itemClickBox);
        rightIcon = itemView.findViewById(R.id.rightIcon);
        text1 = itemView.findViewById(R.id.settingsItemText1);
        text2 = itemView.findViewById(R.id.settingsItemText2);

        itemView.setOnClickListener(v -> {
            if (currentItem != null && currentItem.getClickListener() != null) {
                currentItem.getClickListener().onClick(v);
            }
        });
    }

    public void bind(MenuItemType51 menuItem) {
        this.currentItem = menuItem;

        // A null or empty subtitle hides the second line, while a subtitle of a single space still
        // counts as text and shows it.
        boolean hasText = menuItem.getSubtitle() != null && menuItem.getSubtitle().length() > 0;

        text1.setText(menuItem.getTitleRes());
        text2.setText(menuItem.getSubtitle());
        text2.setVisibility(hasText ? View.VISIBLE : View.GONE);

        // A single-line subtitle is limited to one line; otherwise it has no line limit.
        if (menuItem.isSubtitleSingleLine()) {
            text2.setMaxLines(1);
        } else {
            text2.setMaxLines(Integer.MAX_VALUE);
        }

        // getTitleColor holds a color int, not a resource. Zero falls back to the theme text
        // color.
        if (menuItem.getTitleColor() == 0) {
            text1.setTextColor(ContextCompat.getColor(rootView.getContext(), ThemeHelper.getThemeResourceId(rootView.getContext(), R.attr.theme_text)));
        } else {
            text1.setTextColor(menuItem.getTitleColor());
        }

        // One flag, isItemEnabled, drives both texts and the click box together.
        text1.setEnabled(menuItem.isItemEnabled());
        text2.setEnabled(menuItem.isItemEnabled());
        itemClickBox.setEnabled(menuItem.isItemEnabled());

        rightIcon.setImageDrawable(menuItem.getIcon());
        // The tag is replaced on every bind, with null as well, so a recycled row never keeps the
        // previous item's tag.
        rightIcon.setTag(menuItem.getIconTag());

        applyBackground(menuItem, itemClickBox);
    }
}
