package settings;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.translations.R;

import app.log.Logger;
import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import items.IconItem;
import app.theme.ThemeHelper;

/**
 * Premium row shown in the top billing block. It uses a no-ads icon tinted with the theme's
 * primary color.
 */
class PremiumItem extends IconItem {

    final UserSettingsFragment2 fragment;

    PremiumItem(final UserSettingsFragment2 fragment) {
        this.fragment = fragment;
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
    public int getTitleRes() {
        return R.string.settings_premium_title;

    }

    @Override
    public String getSubtitle() {
        return this.fragment.getResources().getString(R.string.settings_premium_desc);
    }

    @Override
    public Drawable getIcon() {
        return ThemeHelper.getTintedDrawable(fragment.getActivity(), com.hv.galsarel.base.R.drawable.no_ads_icon_24dp,
                ThemeHelper.getThemeAttrColor(fragment.getActivity(), com.hv.galsarel.base.R.attr.theme_primary));
    }

    @Override
    public View.OnClickListener getClickListener() {
        // Users with a purchase only get a refresh. Others open the purchase screen with the
        // "settings" source when the host supports billing. Both paths log the same event.
        return v -> {
            System.currentTimeMillis();

            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                if (this.fragment.isPremium()) {
                    this.fragment.refreshList(true);
                } else {
                    ActivityBilling activityPopupWindows = this.fragment.getActivity() instanceof ActivityBilling ? (ActivityBilling) fragment.getActivity() : null;
                    if (this.fragment.isAdded() && activityPopupWindows != null) {
                        activityPopupWindows.openPurchase("settings");
                    }
                }
                this.fragment.onAdapterUpdated();
                Logger.dispatchEvent(new AppInfoProperty(this.fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("Show Ads"));
            }
        };
    }
}
