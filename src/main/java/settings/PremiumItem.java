/*
 * Builds one premium row whose look and click behavior depend on which of the two constructors
 * created it. Exactly one of supportUs and fragment is non-null, and the methods branch on that.
 * The SupportUsFragment variant exposes a fixed item id and opens the premium info screen. The
 * UserSettingsFragment2 variant adds a subtitle and an icon, and on click either refreshes its
 * list or starts a purchase, then updates the adapter and dispatches analytics.
 */
package settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.hv.galsarel.activities.PremiumInfoActivity;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.translations.R;

import app.log.Logger;
import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import app.contextmenu.item.MenuItemType51;
import app.theme.ThemeHelper;

/**
 * The premium row of two screens: on SupportUsFragment a plain "buy premium" row that opens
 * PremiumInfoActivity; in UserSettingsFragment2 the top billing block's row, with a no-ads icon
 * tinted with the theme's primary color.
 */
class PremiumItem extends MenuItemType51 {
    private final SupportUsFragment supportUs;

    final UserSettingsFragment2 fragment;

    PremiumItem(final SupportUsFragment fragment) {
        this.supportUs = fragment;
        this.fragment = null;
    }

    PremiumItem(final UserSettingsFragment2 fragment) {
        this.supportUs = null;
        this.fragment = fragment;
    }

    /**
     * Fixed id 101 on SupportUsFragment. SupportUsFragment.refreshItems removes the row by this
     * value once premium is active.
     */
    @Override
    public Long getItemId() {
        return supportUs != null ? Long.valueOf(101) : null;
    }

    @Override
    public boolean isEnabled() {
        // Only the UserSettingsFragment2 variant reports enabled and visible; the
        // SupportUsFragment variant returns false for both.
        return fragment != null;
    }

    @Override
    public boolean isVisible() {
        return fragment != null;
    }

    @Override
    public int getTitleRes() {
        return supportUs != null ? R.string.buy_premium : R.string.settings_premium_title;
    }

    @Override
    public String getSubtitle() {
        // No subtitle for the SupportUsFragment variant.
        return fragment != null ? this.fragment.getResources().getString(R.string.settings_premium_desc) : null;
    }

    @Override
    public Drawable getIcon() {
        if (fragment == null) {
            return null;
        }
        return ThemeHelper.getTintedDrawable(fragment.getActivity(), com.hv.galsarel.base.R.drawable.no_ads_icon_24dp,
                ThemeHelper.getThemeAttrColor(fragment.getActivity(), com.hv.galsarel.base.R.attr.theme_primary));
    }

    @Override
    public View.OnClickListener getClickListener() {
        if (supportUs != null) {
            return v -> {
                // Guarded so that a tap while detached, or after premium has become active, starts
                // nothing.
                if (supportUs.isAdded() && supportUs.getActivity() != null && !supportUs.isPremiumActive()) {
                    supportUs.startActivity(new Intent(supportUs.getActivity(), PremiumInfoActivity.class));
                }
            };
        }
        return v -> {
            System.currentTimeMillis();

            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                // Already premium: the list is rebuilt with refreshList(true) instead of opening
                // the purchase flow.
                if (this.fragment.isPremium()) {
                    this.fragment.refreshList(true);
                } else {
                    // The purchase flow needs the hosting activity to be an ActivityBilling; in
                    // any other activity no purchase opens, but the calls after this branch still
                    // run. openPurchase is given "settings".
                    ActivityBilling activityPopupWindows = this.fragment.getActivity() instanceof ActivityBilling ? (ActivityBilling) fragment.getActivity() : null;
                    if (this.fragment.isAdded() && activityPopupWindows != null) {
                        activityPopupWindows.openPurchase("settings");
                    }
                }
                // These run on both branches, after the refresh or the purchase request.
                this.fragment.onAdapterUpdated();
                Logger.dispatchEvent(new AppInfoProperty(this.fragment.getActivity()));
                Logger.dispatchMessage(new AnalyticsEvent("Show Ads"));
            }
        };
    }
}
