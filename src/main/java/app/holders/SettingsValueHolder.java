package app.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.contextmenu.item.MenuItemType22;
import com.hv.galsarel.base.R;
import app.theme.ThemeHelper;

public class SettingsValueHolder extends BaseHolder {

    public View itemClickBox;
    private final ImageView rightIcon;
    private final TextView text1;
    private final TextView text2;

    public SettingsValueHolder(View itemView) {
        super(itemView);

        itemClickBox = itemView.findViewById(R.id.itemClickBox);
        rightIcon = itemView.findViewById(R.id.rightIcon);
        text1 = itemView.findViewById(R.id.settingsItemText1);
        text2 = itemView.findViewById(R.id.settingsItemText2);
    }

    public void bind(MenuItemType22 menuItem) {
        // A null or empty subtitle hides the second line.
        boolean hasText = menuItem.getSubtitle() != null && menuItem.getSubtitle().length() > 0;

        text1.setText(menuItem.getTitleRes());
        text2.setText(menuItem.getSubtitle());
        text2.setVisibility(hasText ? View.VISIBLE : View.GONE);

        // A single-line subtitle is limited to one line; otherwise the view keeps its limit.
        if (menuItem.isSubtitleSingleLine()) {
            text2.setMaxLines(1);
        }

        // getTitleColor is a color int. Zero falls back to the theme text color.
        if (menuItem.getTitleColor() == 0) {
            text1.setTextColor(ContextCompat.getColor(rootView.getContext(), ThemeHelper.getThemeResourceId(rootView.getContext(), R.attr.theme_text)));
        } else {
            text1.setTextColor(menuItem.getTitleColor());
        }

        // isItemEnabled drives both texts and the click box together.
        text1.setEnabled(menuItem.isItemEnabled());
        text2.setEnabled(menuItem.isItemEnabled());
        itemClickBox.setEnabled(menuItem.isItemEnabled());

        rightIcon.setImageDrawable(menuItem.getIcon());

        applyBackground(menuItem, itemClickBox);
    }
}
