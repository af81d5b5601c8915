/*
 * Customizes a Material bottom navigation bar, setting label mode, item colors, the visibility of
 * navItem3 and navItem5, and a badge on navItem5 from stored preferences. All of this runs once
 * from init. The public update methods can be called again to re-apply one part after Prefs or
 * BillingPrefsStore change. selectTab clears a badge and, for nav_4, also resets the main-badge
 * flag that refreshBadge reads.
 */
package com.hv.galsarel.proto.bottomnav

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import billing.store.BillingPrefsStore
import com.bugsnag.android.Severity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.hv.galsarel.base.R
import com.hv.galsarel.proto.prefs.Prefs
import logging2.Logger
import app.navigation.NavItemIds
import app.theme.ThemeHelper

class AppBottomNavigationView(
    context: Context,
    attrs: AttributeSet?
) : BottomNavigationView(context, attrs) {

    /**
     * Runs from the constructor after the superclass has built the menu from the attributes, so
     * the findItem calls in setup can see the items.
     */
    init {
        setup(context)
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

    fun selectTab(navItemId: Int) {
        // Every id has its badge removed, but only nav_4 also resets the stored main-badge flag in
        // Prefs.
        removeBadge(navItemId)
        if (navItemId == R.id.nav_4) {
            Prefs.getInstance(context).resetMainBadge()
        }
    }

    fun showBadge(navItemId: Int) {
        // This is 8 dp in pixels, truncated: density 2.75 gives 22 px. The same value shifts the
        // badge on both axes.
        val offset = (resources.displayMetrics.density * 8).toInt()
        val badge = getOrCreateBadge(navItemId)

        badge.setBackgroundColor(Color.RED)
        badge.setBadgeTextColor(Color.WHITE)
        badge.setNumber(1)
        badge.setVerticalOffset(offset)
        badge.setHorizontalOffset(offset)
        badge.setVisible(true)
    }

    fun refreshBadge() {
        // When the flag is off, the badge is cleared through selectTab, which resets the flag only
        // if navItem5 is the same id as R.id.nav_4.
        if (Prefs.getInstance(context).isMainBadgeOn) {
            showBadge(NavItemIds.navItem5)
        } else {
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
        billingPrefsNav?.isVisible = !BillingPrefsStore(context).isPurchased
    }

    fun applyThemeColors(context: Context) {
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        // Index 0 matches the unchecked state and index 1 the checked one. Both hold
        // theme_primary, so selecting an item does not change its color.
        val tintColors = IntArray(2)
        val textColors = IntArray(2)
        val unselectedColor = ThemeHelper.getThemeAttrColor(context, R.attr.theme_primary)
        textColors[0] = unselectedColor
        textColors[1] = unselectedColor

        tintColors[0] = unselectedColor
        tintColors[1] = unselectedColor

        // If building or applying the lists fails, the error is logged as a warning and setup
        // continues.
        try {
            itemIconTintList = ColorStateList(states, tintColors)
            itemTextColor = ColorStateList(states, textColors)
        } catch (ex: Exception) {
            Logger.logError(ex, Severity.WARNING)
        }

        if (ThemeHelper.isFullBlackMode(context)) {
            setBackgroundColor(ThemeHelper.getBlackColor())
        }

        setBackgroundColor(ThemeHelper.getToolbarBgColor(getContext()))
    }
}
