/*
 * Binds a SleepTimerItem to a row with an icon, a title and right-hand text. The item counts as
 * active only when its accent color exactly equals the theme's primary accent. Then both texts and
 * the icon use that color; otherwise the texts use theme_text_compat and the icon uses
 * theme_primary.
 */
package app.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hv.galsarel.base.R;

import app.contextmenu.item.SleepTimerItem;
import app.theme.ThemeHelper;

public class IconTextRightHolder extends BaseHolder {

    public View clickBox;
    private ImageView icon;
    private TextView text;
    private TextView rightText;

    public IconTextRightHolder(View view) {
        super(view);
        clickBox = view.findViewById(R.id.itemClickBox);
        icon = view.findViewById(R.id.settingsSimpleIcon);
        text = view.findViewById(R.id.settingsSimpleText);
        rightText = view.findViewById(R.id.settingsSimpleTextRight);
    }

    public void bind(SleepTimerItem item) {
        int selectedColor = item.getAccentColor();

        // This is an exact int comparison: an accent that differs from theme_primary_accent in any
        // channel makes the row inactive.
        boolean active = selectedColor == ThemeHelper.getThemeAttrColor(text.getContext(), R.attr.theme_primary_accent);
        if (!active) {
            selectedColor = ThemeHelper.getThemeAttrColor(text.getContext(), R.attr.theme_text_compat);
        }

        text.setText(item.getTitleRes());
        text.setTextColor(selectedColor);

        rightText.setText(item.getRightText());
        rightText.setTextColor(selectedColor);

        icon.setTag(item.getIconTag());
        // The drawable is loaded anew on each bind before tinting, so the tint never carries over
        // from a previous item.
        icon.setImageDrawable(ThemeHelper.tintDrawable(
                ContextCompat.getDrawable(text.getContext(), item.getIconRes()),
                active ? selectedColor : ThemeHelper.getThemeAttrColor(text.getContext(), R.attr.theme_primary))
        );
    }
}
