/*
 * Binds a CheckableMenuItemB to a settings row with a switch, keeping the click box's checked
 * state and the switch in step. Binding sets both from the item while the switch listener is
 * detached, so the bind itself never fires a callback. A user toggle then updates the click box
 * and forwards the new state to the item's check listener.
 */
package app.holders;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.proto.views.SwitchCompatHv;

import app.contextmenu.item.CheckableMenuItemB;
import app.theme.ThemeHelper;

public class SwitchHolder extends BaseHolder {

    public CheckableLinearLayout clickBox;
    public SwitchCompatHv toggle;
    private final ImageView icon;
    private final TextView title;
    private final TextView subtitle;

    public SwitchHolder(View view) {
        super(view);
        clickBox = view.findViewById(R.id.itemClickBox);
        icon = view.findViewById(R.id.settingsItemIcon);
        title = view.findViewById(R.id.settingsItemText1);
        subtitle = view.findViewById(R.id.settingsItemText2);
        toggle = view.findViewById(R.id.switchButton);

        clickBox.setInterceptTouchEvent(false);
    }

    public void bind(CheckableMenuItemB menuItem) {
        // The subtitle is shown only when non-empty. Both null and "" hide it.
        boolean sub = menuItem.getSubtitle() != null && menuItem.getSubtitle().length() > 0;

        // setMinimumHeight takes pixels, so this is 20px whatever the density.
        clickBox.setMinimumHeight(20);

        // A titleRes of 0 falls back to the title text.
        if (menuItem.getTitleRes() == 0) {
            title.setText(menuItem.getTitleText());
        } else {
            title.setText(menuItem.getTitleRes());
        }

        subtitle.setText(menuItem.getSubtitle());
        subtitle.setVisibility(sub ? View.VISIBLE : View.GONE);
        // The icon is updated only when visible. Otherwise it is hidden below and may still hold
        // an old image.
        if (menuItem.isIconVisible()) {
            icon.setTag(menuItem.getIconTag());
            icon.setImageResource(menuItem.getIconRes());
            ImageViewCompat.setImageTintList(icon,
                    ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(icon.getContext(), R.attr.theme_primary)));
        }

        // Detached first so setting the state below cannot fire the listener left from a previous
        // item on this recycled row.
        toggle.setOnCheckedChangeListener(null);
        clickBox.setChecked(menuItem.isChecked(), true);
        toggle.setCheckedState(menuItem.isChecked(), false);
        // The new listener captures this bind's menuItem and replaces any older one.
        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            clickBox.setChecked(isChecked, false);
            // The listener is fetched on every toggle, and a null result means only the click box
            // is updated.
            CompoundButton.OnCheckedChangeListener checkListener = menuItem.getCheckListener(clickBox);
            if (checkListener != null) {
                // The button argument is always null here, so item listeners must rely only on
                // isChecked.
                checkListener.onCheckedChanged(null, isChecked);
            }
        });

        // Set on every bind, which also hides an icon left from an earlier item.
        icon.setVisibility(menuItem.isIconVisible() ? View.VISIBLE : View.GONE);
        clickBox.setEnabled(menuItem.isItemEnabled());
        applyBackground(menuItem, clickBox);
    }
}
