package app.holders;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import app.contextmenu.item.SpacerItem;
import com.hv.galsarel.base.R;
import app.theme.ThemeHelper;

public class LockableListItemHolder extends BaseHolder {

    public View itemView;
    private final TextView listItem;
    private final ImageView listIcon;
    public View bottomDivider;
    private final ImageView iconLock;

    public LockableListItemHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;
        listIcon = itemView.findViewById(R.id.list_icon);
        listItem = itemView.findViewById(R.id.list_item);
        iconLock = itemView.findViewById(R.id.icon_lock);
        bottomDivider = itemView.findViewById(R.id.bottom_divider);
    }

    public void bind(SpacerItem spacerItem) {
        listItem.setText(spacerItem.getTitleRes());

        listIcon.setTag(spacerItem.getIconTag());

        // getIconRes is passed as a drawable resource id here, so it must hold a valid drawable id.
        listIcon.setImageResource(spacerItem.getIconRes());

        // isLocked true shows the lock badge. The badge is re-tinted with the toolbar button color
        // on every bind.
        iconLock.setVisibility(spacerItem.isLocked() ? View.VISIBLE : View.GONE);
        iconLock.setBackground(
                ThemeHelper.getTintedDrawable(
                        rootView.getContext(),
                        R.drawable.premium_badge_lock,
                        ThemeHelper.getToolbarButtonColor(rootView.getContext())
                )
        );
        // The icon tint is reapplied on each bind, so a recycled row always uses the primary theme
        // color.
        ImageViewCompat.setImageTintList(
                listIcon,
                ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(listIcon.getContext(), R.attr.theme_primary))
        );
    }
}
