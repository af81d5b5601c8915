/*
 * Binds a MenuItemType2 to a simple icon-and-text row and puts the themed background on the click
 * box. Unlike the checkable rows, the icon here is always updated and never hidden.
 */
package app.holders;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.hv.galsarel.base.R;

import app.contextmenu.item.MenuItemType2;
import app.theme.ThemeHelper;

public class SimpleIconTextHolder extends BaseHolder {

    public View clickBox;
    private ImageView icon;
    private TextView text;

    public SimpleIconTextHolder(View rootView) {
        super(rootView);
        clickBox = rootView.findViewById(R.id.itemClickBox);
        icon = rootView.findViewById(R.id.settingsSimpleIcon);
        text = rootView.findViewById(R.id.settingsSimpleText);
    }

    public void bind(MenuItemType2 menuItem) {
        // Uses the string resource directly, with no fallback to title text.
        text.setText(menuItem.getTitleRes());
        // The icon view is tagged with getIconTag.
        icon.setTag(menuItem.getIconTag());
        icon.setImageResource(menuItem.getIconRes());
        // The tint is read from the theme on every bind, so it follows the current theme_primary.
        ImageViewCompat.setImageTintList(icon,
                ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(icon.getContext(), R.attr.theme_primary)));
        applyBackground(menuItem, clickBox);
    }
}
