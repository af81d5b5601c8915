/*
 * Applies the bottom bar's setup to a Material navigation rail, setting label mode, item colors, a
 * badge on navItem5 driven by the main-badge flag in Prefs, and the visibility of navItem3 and
 * navItem5 from Prefs and BillingPrefsStore. Everything runs once from init. The public methods
 * re-apply one part each when called again. The background is either the black color in full-black
 * mode or the toolbar color. Badge offsets depend on VariousHelper.isTablet.
 */
package com.hv.galsarel.proto.bottomnav

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import billing.store.BillingPrefsStore
import com.bugsnag.android.Severity
import com.google.android.material.navigationrail.NavigationRailView
import com.google.android.material.navigation.NavigationBarView
import com.hv.galsarel.base.R
import com.hv.galsarel.proto.prefs.Prefs
import logging2.Logger
import app.navigation.NavItemIds
import app.theme.ThemeHelper
import app.cover.VariousHelper

class AppNavigationRailView(
    context: Context,
    attrs: AttributeSet?
) : NavigationRailView(context, attrs) {

    init {
        setup(context)
    }

    private fun applyThemeColors(context: Context) {
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        // The arrays are indexed like states: 0 is unchecked and 1 is checked. Both slots get
        // theme_primary, so selection leaves colors unchanged.
        val tintColors = IntArray(2)
        val textColors = IntArray(2)
        val unselectedColor = ThemeHelper.getThemeAttrColor(context, R.attr.theme_primary)
        textColors[0] = unselectedColor
        textColors[1] = unselectedColor

        tintColors[0] = unselectedColor
        tintColors[1] = unselectedColor

        // If building or applying the lists fails, the error is logged as a warning and the
        // background is still set below.
        try {
            itemIconTintList = ColorStateList(states, tintColors)
            itemTextColor = ColorStateList(states, textColors)
        } catch (ex: Exception) {
            Logger.logError(ex, Severity.WARNING)
        }

        // Exactly one background is set: black in full-black mode, otherwise the toolbar color
        // taken from the view's own context.
        if (ThemeHelper.isFullBlackMode(context)) {
            setBackgroundColor(ThemeHelper.getBlackColor())
        } else {
            setBackgroundColor(ThemeHelper.getToolbarBgColor(getContext()))
        }
    }

    private fun setup(context: Context) {
        // Labels show on every item or on none; the boolean resource
        // picks one per configuration.
        setLabelVisibilityMode(if (resources.getBoolean(R.bool.toolbar_show_titles)) NavigationBarView.LABEL_VISIBILITY_LABELED else NavigationBarView.LABEL_VISIBILITY_UNLABELED)
        itemRippleColor = null

        applyThemeColors(context)
        isBadgeEnabled()
        updateHiddenItemVisibility()
        refreshBadge()
        updateMenuItemVisibility()
    }

    fun refreshBadge() {
        if (Prefs.getInstance(context).isMainBadgeOn) {
            showBadge(NavItemIds.navItem5)
        } else {
            // When the flag is off, the badge is cleared through selectTab, which resets the flag
            // only if navItem5 equals R.id.nav_4.
            selectTab(NavItemIds.navItem5)
        }
    }

    fun updateMenuItemVisibility() {
        val navItem = menu.findItem(NavItemIds.navItem3)
        navItem?.isVisible = Prefs.getInstance(context).isFeatureStatusOn
    }

    fun isBadgeEnabled(): Boolean {
        return false
    }

    fun updateHiddenItemVisibility() {
        val billingPrefsNav = menu.findItem(NavItemIds.navItem5)
        // The item shows until BillingPrefsStore reports a purchase, then it is hidden.
        billingPrefsNav?.isVisible = !BillingPrefsStore(context).isPurchased
    }

    fun selectTab(navItemId: Int) {
        removeBadge(navItemId)
        // Every id loses its badge; only nav_4 also resets the main-badge flag.
        if (navItemId == R.id.nav_4) {
            Prefs.getInstance(context).resetMainBadge()
        }
    }

    fun showBadge(navItemId: Int) {
        // On tablets the badge keeps its default position. Elsewhere 8 dp is converted to pixels,
        // e.g. density 3.0 gives 24, and applied as -24 on both axes, the opposite sign from the
        // bottom bar.
        val offset = if (VariousHelper.isTablet(context)) 0 else (resources.displayMetrics.density * 8).toInt()
        val badge = getOrCreateBadge(navItemId)

        badge.setBackgroundColor(Color.RED)
        badge.setBadgeTextColor(Color.WHITE)
        // A fixed count of 1 is shown.
        badge.setNumber(1)
        badge.setVerticalOffset(-offset)
        badge.setHorizontalOffset(-offset)
        badge.setVisible(true)
    }

}
