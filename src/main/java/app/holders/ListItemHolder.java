/*
 * Binds a MenuItemType26 to a list row with an icon, a title and an optional bottom divider. bind
 * sets the title, then tags and loads the icon resource and tints it with the theme's
 * text-on-primary color on every bind. It shows or hides the divider and passes the item and the
 * row view to applyBackground.
 */
package app.holders;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import app.contextmenu.item.MenuItemType26;
import com.hv.galsarel.base.R;
import app.theme.ThemeHelper;

public class ListItemHolder extends BaseHolder {

    public View itemView;
    private final TextView listItem;
    private final ImageView listIcon;
    public View bottomDivider;

    public ListItemHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;
        listIcon = itemView.findViewById(R.id.list_icon);
        listItem = itemView.findViewById(R.id.list_item);
        bottomDivider = itemView.findViewById(R.id.bottom_divider);
    }

    public void bind(MenuItemType26 menuItem) {
        listItem.setText(menuItem.getTitleRes());

        listIcon.setTag(menuItem.getIconTag());

        listIcon.setImageResource(menuItem.getIconRes());
        ImageViewCompat.setImageTintList(
                listIcon,
                ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(listIcon.getContext(), R.attr.theme_text_on_primary))
        );

        // Visibility is set in both cases, so a recycled row never keeps the previous item's
        // divider state.
        bottomDivider.setVisibility(menuItem.isDividerVisible() ? View.VISIBLE : View.GONE);

        applyBackground(menuItem, itemView);
    }
}
