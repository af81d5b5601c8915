package app.holders;

import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import app.contextmenu.item.MenuItemType7;
import com.hv.galsarel.base.R;
import app.theme.ThemeHelper;

public class SettingsItemHolder2 extends BaseHolder {

    public View itemClickBox;
    private final ImageView settingsIcon;
    private final TextView text1;
    private final TextView text2;
    public View moreIcon;
    public View rightIndicator;
    public View progress;
    private final TextView rightBadge;

    public SettingsItemHolder2(View itemView) {
        super(itemView);

        itemClickBox = itemView.findViewById(R.id.itemClickBox);
        moreIcon = itemView.findViewById(R.id.moreIcon);
        rightIndicator = itemView.findViewById(R.id.rightIndicator);
        settingsIcon = itemView.findViewById(R.id.settingsItemIcon);
        text1 = itemView.findViewById(R.id.settingsItemText1);
        text2 = itemView.findViewById(R.id.settingsItemText2);
        progress = itemView.findViewById(R.id.progress);
        rightBadge = itemView.findViewById(R.id.rightBadge);
    }

    public void bind(MenuItemType7 menuItem) {

        // The second line is shown only when getSummary is non-null and non-empty. An empty string
        // hides it.
        boolean hasText = menuItem.getSummary() != null && !menuItem.getSummary().isEmpty();

        // A title text, when present, takes precedence over the title resource.
        if (menuItem.getTitleText() == null) {
            text1.setText(menuItem.getTitleRes());
        } else {
            text1.setText(menuItem.getTitleText());
        }
        text2.setText(menuItem.getSummary());
        text2.setVisibility(hasText ? View.VISIBLE : View.GONE);

        if (menuItem.isIconVisible()) {
            // The tag holds the last icon id as a string. When it matches, reloading is skipped,
            // so a running animation is not restarted on rebind.
            final String tag = (String) settingsIcon.getTag();
            if (tag == null || !tag.equals(menuItem.getIconRes() + "")) {
                final Drawable iconDraw = ContextCompat.getDrawable(rootView.getContext(), menuItem.getIconRes());
                settingsIcon.setTag(menuItem.getIconRes() + "");
                settingsIcon.setImageDrawable(iconDraw);
                if (iconDraw instanceof AnimationDrawable) {
                    final AnimationDrawable tempDraw = (AnimationDrawable) iconDraw;
                    // Posted to the view's queue, so start runs after this bind returns.
                    settingsIcon.post(() -> tempDraw.start());
                }
            }
        }
        settingsIcon.setVisibility(menuItem.isIconVisible() ? View.VISIBLE : View.GONE);
        if (menuItem.isIconVisible()) {
            ImageViewCompat.setImageTintList(
                    settingsIcon,
                    ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(settingsIcon.getContext(), R.attr.theme_primary))
            );
        }

        rightIndicator.setVisibility(menuItem.isRightIndicatorVisible() ? View.VISIBLE : View.GONE);

        // getRightSideMode picks what the right side shows. 1 shows the more icon, 2 shows the
        // badge, 3 shows both, 4 shows progress, and any other value shows none.
        final int mode = menuItem.getRightSideMode();
        moreIcon.setVisibility(mode == 1 || mode == 3 ? View.VISIBLE : View.GONE);
        // A disabled item's more icon is drawn at 40% alpha.
        moreIcon.setAlpha(menuItem.isItemEnabled() ? 1.0f : 0.4f);
        rightBadge.setVisibility(mode == 2 || mode == 3 ? View.VISIBLE : View.GONE);
        progress.setVisibility(mode == 4 ? View.VISIBLE : View.GONE);

        // The badge text is getBadgeText if present. Otherwise a non-zero getBadgeTextRes is read as
        // a string resource. Otherwise the badge is cleared.
        final String badgeText = menuItem.getBadgeText();
        if (badgeText != null) {
            rightBadge.setText(badgeText);
        } else if (menuItem.getBadgeTextRes() != 0) {
            rightBadge.setText(menuItem.getBadgeTextRes());
        } else {
            rightBadge.setText(null);
        }

        // Always-clickable items keep the click box enabled even when isItemEnabled is false. The
        // texts follow isItemEnabled alone.
        itemClickBox.setEnabled(menuItem.isAlwaysClickable() || menuItem.isItemEnabled());
        text1.setEnabled(menuItem.isItemEnabled());
        text2.setEnabled(menuItem.isItemEnabled());

        applyBackground(menuItem, itemClickBox);
    }
}
