/*
 * Binds a CheckableMenuItemA to a settings row with an icon, a title, an optional subtitle and a
 * checkable click box. bind fills in the texts and refreshes the icon when it is shown. It then
 * sets the checked, visible and enabled states, sizes the vertical padding by whether a subtitle
 * is present, and puts the rounded background on the click box.
 */
package app.holders;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.views.CheckableLinearLayout;

import app.contextmenu.item.CheckableMenuItemA;
import app.theme.ThemeHelper;

public class SettingsItemHolder extends BaseHolder {

    public CheckableLinearLayout clickBox;
    private final ImageView icon;
    private final TextView title;
    private final TextView subtitle;

    public SettingsItemHolder(View view) {
        super(view);
        clickBox = view.findViewById(R.id.itemClickBox);
        icon = view.findViewById(R.id.settingsItemIcon);
        title = view.findViewById(R.id.settingsItemText1);
        subtitle = view.findViewById(R.id.settingsItemText2);
        // Set once at construction, since bind never changes it.
        clickBox.setInterceptTouchEvent(false);
    }

    public void bind(CheckableMenuItemA menuItem) {
        // The subtitle is shown only when non-empty. Both null and "" hide it.
        boolean sub = menuItem.getSubtitle() != null && menuItem.getSubtitle().length() > 0;

        // A titleRes of 0 falls back to the title text.
        if (menuItem.getTitleRes() == 0) {
            title.setText(menuItem.getTitleText());
        } else {
            // The resource id wins whenever it is non-zero, even if title text is also present.
            title.setText(menuItem.getTitleRes());
        }

        subtitle.setText(menuItem.getSubtitle());
        subtitle.setVisibility(sub ? View.VISIBLE : View.GONE);
        // The icon is updated only when visible. Otherwise it is hidden below and may still hold
        // an old image.
        if (menuItem.isIconVisible()) {
            icon.setTag(menuItem.getIconTag());
            int iconRes = menuItem.getIconRes();
            icon.setImageResource(iconRes);
            ImageViewCompat.setImageTintList(icon,
                    ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(icon.getContext(), R.attr.theme_primary)));
        }

        clickBox.setChecked(menuItem.isChecked(), true);

        // The visibility is set on every bind, so a recycled row that showed an icon hides it when
        // the new item has none.
        icon.setVisibility(menuItem.isIconVisible() ? View.VISIBLE : View.GONE);
        clickBox.setEnabled(menuItem.isItemEnabled());

        // With a subtitle the box gets 14dp top and bottom padding, which is 28px each at density
        // 2.0. Without one it gets 0. The left and right padding are kept as they are.
        int padding = sub ? (int) (14 * rootView.getResources().getDisplayMetrics().density) : 0;
        clickBox.setPadding(clickBox.getPaddingLeft(), padding, clickBox.getPaddingRight(), padding);

        // The background goes on the click box rather than on rootView.
        applyBackground(menuItem, clickBox);
    }
}
