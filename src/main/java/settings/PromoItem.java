/*
 * A promo row near the top of the icon list, always shown and enabled. Tapping it opens the
 * already-premium dialog for premium users and the premium prompt for others. Its subtitle text
 * also switches on the premium state, and its icon is a chevron resolved through a theme
 * attribute, so it follows the active theme.
 */
package settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hv.galsarel.base.R;

import app.contextmenu.item.MenuItemType51;
import app.premium.PremiumAlreadyDialog;
import app.theme.ThemeHelper;

class PromoItem extends MenuItemType51 {
    final IconSettingsFragment fragment;
    final Context context;

    PromoItem(final IconSettingsFragment fragment, final Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.more_action_icon;
    }

    @Override
    public View.OnClickListener getClickListener() {
        // Ignored once the fragment is detached from its activity. The premium check runs at tap
        // time, so a purchase made while the screen is open takes effect on the next tap.
        return view -> {
            if (fragment.getActivity() != null) {
                if (fragment.isPremium()) {
                    PremiumAlreadyDialog.showAlreadyPremiumFragmentWithSlide(fragment, 4);
                } else {
                    fragment.showPremiumPrompt();
                }
            }
        };
    }

    @Override
    public Drawable getIcon() {
        // The theme attribute is resolved to a drawable resource id first, then loaded from the
        // context.
        return ContextCompat.getDrawable(context, ThemeHelper.getThemeResourceId(context, R.attr.theme_ic_chevron_right_24dp));
    }

    @Override
    public String getIconTag() {
        return fragment.getResources().getString(R.string.tag_theme_ic_chevron_right_24dp);
    }

    @Override
    public String getSubtitle() {
        // The premium state is read each time the subtitle is requested.
        return fragment.getResources().getString(fragment.isPremium() ?
                        R.string.settings_theme_promo_icons_sub_title_premium :
                        R.string.settings_theme_promo_icons_sub_title
        );
    }
}
