/*
 * Builds the "More" screen: a toolbar with a hidden loading action and a close action, above a
 * RecyclerView whose SettingsAdapter rows are rebuilt from scratch by refreshItems. onCreateView
 * wires three fragment-scoped ViewModels (equalizer profiles, next alarm time, account loading
 * state). Their observers store the latest value in fragment fields and ask the adapter to rebind
 * only the matching row by stable id. Rows read their titles, icons and subtitles through lambdas,
 * so each rebind pulls current state from those fields, SleepTimer, Prefs and UserManager rather
 * than values captured when the row was built. Lifecycle callbacks trigger single-row rebinds or
 * full rebuilds, and the companion's click handlers open a dashboard tab by id, start an activity
 * or show a premium dialog.
 */
package app.fragments2

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import alarm.AlarmsViewModel
import app.cover.DateFormats
import app.cover.SafeCast
import app.cover.ToastUtils
import app.cover.VariousHelper
import app.contextmenu.item.MenuItemType7
import app.contextmenu.item.MenuItemType29
import app.contextmenu.item.MenuItem2
import app.contextmenu.item.MenuItemType10
import dialog.VolumeKeyDialogFragment
import app.equalizer.EqualizerViewModel
import app.fragments.BaseFragment
import app.fragments.FragmentName
import app.playservices.StationLinks
import app.premium.PremiumAlreadyDialog
import app.premium.PremiumInfoSliderDialog
import app.settings.SettingsAdapter
import app.sleep.SleepTimer
import app.sleep.SleepTimerListener
import app.storage.EqualizerProfileItem
import app.theme.ThemeHelper
import app.user.UserManager
import app.user.UserProfileViewModel
import com.google.android.material.appbar.AppBarLayout
import com.hv.galsarel.activities.DashBoardActivity
import com.hv.galsarel.activities.LoginActivity
import com.hv.galsarel.activities.PremiumInfoActivity
import com.hv.galsarel.activities.UserProfileActivity
import com.hv.galsarel.activities.settings.SettingsActivity
import com.hv.galsarel.activities.settings.SettingsSupportUsActivity
import com.hv.galsarel.activities.settings.SettingsThemeColorActivity
import com.hv.galsarel.base.R
import com.hv.galsarel.proto.ActivityBilling
import com.hv.galsarel.proto.NavigationListener
import com.hv.galsarel.proto.prefs.Prefs
import com.hv.galsarel.proto.recycler.LinearLayoutManagerHv
import com.hv.galsarel.translations.R.string

/**
 * Implementing SleepTimerListener lets the timer drive onTick and onFinish, but only between
 * onStart and onStop, where the listener is added and removed.
 */
@FragmentName(simpleFragmentName = "More")
open class MoreFragment2 : BaseFragment(), SleepTimerListener {

    /**
     * Assigned in onCreateView and null before the view exists, so every use goes through a
     * null-safe call.
     */
    @Transient
    private var toolbar: Toolbar? = null

    @Transient
    private var recyclerView: RecyclerView? = null

    @Transient
    private var adapter: SettingsAdapter? = null

    @Transient
    private var appBarLayout: AppBarLayout? = null

    @Transient
    private var navigationHost: NavigationListener? = null

    /**
     * Created hidden in onCreateView; only the purchase callbacks change its visibility.
     */
    @Transient
    private var loadingMenuItem: MenuItem? = null

    /**
     * The profile whose _id matched the view model's selected id on the last profiles emission.
     * getEqualizerSubtitle reads it, and it keeps its old value when a later list has no match.
     */
    @Transient
    private var selectedEqualizer: EqualizerProfileItem? = null

    @Transient
    private var listModel: EqualizerViewModel? = null

    @Transient
    private var alarmModel: AlarmsViewModel? = null

    /**
     * Holds the last value emitted by nextAlarmTime. null gives the "no alarms" subtitle, 0 gives
     * the off label, and any other value is formatted as a date.
     */
    @Transient
    private var selectedAlarmId: Long? = null

    @Transient
    private var premiumMenuItem: MenuItem? = null

    /**
     * Kept so that the account subtitle and the click handler can read loadingState; a value of 1
     * is treated as loading.
     */
    @Transient
    private var accountModel: UserProfileViewModel? = null
    /**
     * The login state seen at the last check. onLoginStateChanged compares against it to detect a
     * logged-in to logged-out change.
     */
    private var loggedIn = false

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is created; its callback goes to onLoginResult.
     */
    private val loginLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        onLoginResult(result)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // navigationHost stays null when the host does not implement NavigationListener, and
        // onDetach clears it again.
        navigationHost = SafeCast.castOrNull(context, NavigationListener::class.java)
    }

    /**
     * Order matters here. Toolbar and insets come first, then the ViewModels and their observers,
     * then the adapter is filled before it is attached to the RecyclerView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.fragment_more, container, false)
        rootView = v

        appBarLayout = v.findViewById(R.id.appBar)
        val swipeRefreshLayout = v.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // The layout's pull-to-refresh container is kept for its layout role but disabled, so pull
        // gestures do nothing on this screen.
        swipeRefreshLayout.isEnabled = false

        v.setBackgroundColor(ThemeHelper.getToolbarBgColor(v.context))

        toolbar = v.findViewById(R.id.toolbar)

        if (toolbar != null) {
            toolbar?.let {
                it.setTitle(string.more_new_title)

                // The loading item starts hidden; onPurchaseStarted shows it and onPurchaseFinished hides it again.
                loadingMenuItem = it.menu.add(string.label_loading)
                        .setActionView(LayoutInflater.from(it.context)
                                .inflate(R.layout.layout_toolbar_loading_explore_main, it, false))
                        .setVisible(false)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                // The close action runs onCloseMenuClick, which asks DashBoardActivity to close
                // this screen and returns false.
                it.menu.add(string.label_close).setIcon(ThemeHelper.getTintedDrawable(it.context,
                        StationLinks.closeIcon,
                        ThemeHelper.getThemeAttrColor(it.context, R.attr.theme_primary)))
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        .setOnMenuItemClickListener { onCloseMenuClick(this@MoreFragment2, it) }
            }
        }

        // When edge-to-edge is allowed, content draws behind the status bar. The app bar gets the
        // dimmed color and is padded by the live top inset. The swipe container loses its
        // CoordinatorLayout behavior, so it no longer sits below the app bar, and the list instead
        // gets fixed top padding further down.
        val allEdgeToEdgeAllowed = ThemeHelper.isEdgeToEdgeAllowed(v.context)
        if (allEdgeToEdgeAllowed) {
            appBarLayout?.setBackgroundColor(ThemeHelper.getToolbarDimmedColor(v.context))

            VariousHelper.addTopInsetListener(v) { top ->
                applyTopInset(this@MoreFragment2,
                        top)
            }

            val lp = swipeRefreshLayout.layoutParams as CoordinatorLayout.LayoutParams
            // Clearing the behavior lets the list start at the top of the screen under the app
            // bar; the top padding added later keeps the first row visible.
            lp.setBehavior(null)

            ThemeHelper.applyToolbarStyle(toolbar)
        } else {
            ThemeHelper.applyToolbarStyle(toolbar)
        }

        // Connects results for the key "request1" to onProfileResult; onDestroyView calls
        // popBackStackFromFragment with the same key.
        VolumeKeyDialogFragment.showFragmentFromFragment(this, "request1") { requestKey, result ->
            onProfileResult(this@MoreFragment2, requestKey, result) }


        // Captured once, so the login observer below receives the activity that was attached when
        // the view was created.
        val activity = activity

        // The ViewModels are scoped to the fragment and outlive view recreation. The observers use
        // viewLifecycleOwner, so they are removed with the view and re-added on the next
        // onCreateView.
        val listModel = ViewModelProvider(this).get(EqualizerViewModel::class.java)
        listModel.profiles.observe(viewLifecycleOwner) { profiles ->
            onEqualizerPresetsLoaded(
                    listModel,
                    this@MoreFragment2,
                    profiles)
        }
        this.listModel = listModel

        val alarmModel = ViewModelProvider(this).get(AlarmsViewModel::class.java)
        alarmModel.nextAlarmTime.observe(viewLifecycleOwner) { time -> onAlarmChanged(this@MoreFragment2, time) }
        this.alarmModel = alarmModel

        // loggedIn is seeded before the account observer is attached. The first emission is then
        // compared against the current login, and no toast fires unless the user was logged in and
        // is now logged out.
        this.loggedIn = UserManager.getInstance().loadUserData(inflater.getContext()).isLoggedIn()

        val accountModel = ViewModelProvider(this).get(UserProfileViewModel::class.java)
        accountModel.loadingState.observe(viewLifecycleOwner) { state ->
            onLoginStateChanged(this@MoreFragment2,
                    inflater,
                    activity,
                    state)
        }
        this.accountModel = accountModel

        // The adapter receives a callback that reports fragment.isAdded at the moment it is
        // called.
        adapter = SettingsAdapter(activity) { isFragmentAdded(this@MoreFragment2) }
        refreshItems()

        val recyclerView = v.findViewById<RecyclerView>(R.id.recycler)
        recyclerView.setLayoutManager(LinearLayoutManagerHv(activity))
        // Without an item animator, the frequent single-row rebinds from sleep timer ticks redraw
        // in place with no change animation.
        recyclerView.setItemAnimator(null)
        recyclerView.setAdapter(adapter)

        // The top padding is the status bar height plus the toolbar size. For example, 63 px and
        // 168 px give 231 px, so the first row starts below the overlaid app bar.
        if (allEdgeToEdgeAllowed) {
            val statusBarSize = VariousHelper.getStatusBarHeight(recyclerView.getContext())
            val actionBarSize = recyclerView.getResources()
                    .getDimensionPixelSize(R.dimen.toolbar_real_size)

            recyclerView.setPadding(recyclerView.getPaddingLeft(),
                    statusBarSize + actionBarSize,
                    recyclerView.getPaddingRight(),
                    recyclerView.getPaddingBottom())
        }
        this.recyclerView = recyclerView

        ThemeHelper.applyDefaultPressable(toolbar)

        hideTitleFromAccessibility()

        // Results for "dialog_permission" go to onPermissionResult.
        VolumeKeyDialogFragment.showFragmentFromFragment(this, "dialog_permission") { requestKey, result ->
            onPermissionResult(this@MoreFragment2,
                    requestKey,
                    result)
        }

        return v
    }

    override fun onDestroyView() {

        // Removes what was set up for "request1" in onCreateView before the base class tears the
        // view down.
        VolumeKeyDialogFragment.popBackStackFromFragment(this, "request1")

        super.onDestroyView()
    }

    override fun onDetach() {
        // Released here so that no reference to the host activity is kept after detaching.
        navigationHost = null
        super.onDetach()
    }

    /**
     * The base class runs first, then the rows are redrawn, then refreshTheme, and the toolbar
     * style is applied last so it reflects the new theme.
     */
    override fun refreshToolbarTheme() {
        super.refreshToolbarTheme()
        // Re-setting the adapter rebinds all rows with the new theme
        recyclerView?.let { it.adapter = it.adapter }
        refreshTheme()
        toolbar?.let { ThemeHelper.applyToolbarStyle(it) }
    }


    override fun getToolbar(): Toolbar? {
        return toolbar
    }

    /**
     * The text argument is not used, because getSleepSubtitle reads SleepTimer directly. Only the
     * sleep row, stable id 2, is rebound on each tick, and nothing happens once the fragment has
     * no activity.
     */
    override fun onTick(text: String?) {
        if (activity != null) {
            adapter?.notifyItemChangedById(2L)
        }
    }

    override fun onFinish() {
        // When the timer finishes, the sleep row must drop its animated icon and countdown, so all
        // badge rows are rebound.
        refreshBadges()
    }

    override fun supportsCast(): Boolean {
        return false
    }

    override fun onBeforeToolbarSetup() {
        // Scrolls back only when the list is actually scrolled, then expands the app bar with
        // animation.
        if (recyclerView != null && recyclerView!!.computeVerticalScrollOffset() > 0) {
            recyclerView!!.smoothScrollToPosition(0)
        }

        if (appBarLayout != null) {
            appBarLayout!!.setExpanded(true, true)
        }
    }

    /**
     * Expands the app bar instantly and rebinds the badge rows with current values. It then asks
     * each model to reload; fresh values arrive later through the observers, which rebind rows 8,
     * 9 and 1.
     */
    override fun onResume() {
        super.onResume()

        appBarLayout?.setExpanded(true, false)

        refreshBadges()

        listModel?.refreshSelectedProfile()
        alarmModel?.refreshNextAlarm()
        accountModel?.refreshIfLoggedIn()
    }

    override fun onStart() {
        super.onStart()

        // Paired with removeListener in onStop. The string tags only label the caller, and the
        // listener is active while the fragment is started.
        SleepTimer.getInstance().addListener(this@MoreFragment2, "MoreFragment.onStart")
    }

    override fun onStop() {
        SleepTimer.getInstance().removeListener(this@MoreFragment2, "MoreFragment.onStop")
        super.onStop()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)

        // Premium state or the premium info pref may have changed while the screen was hidden, so
        // the whole list is rebuilt.
        refreshItems()
    }

    override fun onPurchaseStarted() {
        super.onPurchaseStarted()

        // Shows the spinner action view made in onCreateView; onPurchaseFinished hides it again.
        loadingMenuItem?.isVisible = true
    }

    override fun onPurchaseFinished() {
        super.onPurchaseFinished()

        loadingMenuItem?.isVisible = false
    }

    override fun onStartHook() {
        super.onStartHook()

        appBarLayout?.setExpanded(true, false)
    }

    override fun onNetworkChanged() {
        super.onNetworkChanged()

        // Premium status may have changed with connectivity, so the menu item is toggled and the
        // rows are rebuilt, since the row set depends on isPremiumActive.
        premiumMenuItem?.isVisible = !isPremiumActive
        refreshItems()
    }

// --- Account & User Logic ---

    private fun refreshIfLoggedInTask(fragment: MoreFragment2) {
        // This is the completion callback of accountModel.refresh. The activity and isAdded checks
        // skip the launch if the fragment was detached while the refresh ran.
        val activity = fragment.activity
        if (activity != null && fragment.isAdded) {
            UserProfileActivity.start(activity)
        }
    }

    /**
     * Clears and re-adds every row in display order, so calling it again never duplicates rows.
     * MenuItemType29 and MenuItemType10 entries are placed between rows. Rows get stable ids (1
     * account, 7 remove ads, 8 equalizer, 9 alarms, 2 sleep, 4 theme, 6 shortcut, 5 widget, and 3,
     * 10, 11 for the extra rows), which notifyItemChangedById uses. Rows built with a null id can
     * only be refreshed through this full rebuild. Nothing happens while the fragment has no
     * activity.
     */
    private fun refreshItems() {
        val hostActivity = activity
        if (hostActivity != null) {
            adapter?.let { mainList ->

                mainList.clearItems()


                mainList.addItem(createSummaryItem(1L,
                        { getAccountTitle(this@MoreFragment2) },
                        { getAccountIcon() },
                        1,
                        { getAccountSubtitle(this@MoreFragment2, hostActivity) }) { onAccountClick(this@MoreFragment2, it) })

                // Users without premium get the remove-ads row with id 7. Premium users instead
                // get a shop row with no id, whose badge shows the active label.
                if (!this.isPremiumActive) {
                    mainList.addItem(MenuItemType29())
                    mainList.addItem(createItem(7L,
                            { getAdsTitle(this@MoreFragment2) },
                            { getAdsIcon(this@MoreFragment2) },
                            2,
                            { getZeroCount() }) { onRemoveAdsClick(this@MoreFragment2, it) })

                } else {
                    mainList.addItem(MenuItemType29())
                    mainList.addItem(createItem(null,
                            { getShopTitle() },
                            { getShopIcon() },
                            2,
                            { getActiveLabel() }) { onShopClick(this@MoreFragment2, it) })
                }

                mainList.addItem(MenuItemType10())
                mainList.addItem(createSummaryItem(8L,
                        { getEqualizerTitle() },
                        { getEqualizerIcon() },
                        1,
                        { getEqualizerSubtitle(hostActivity, this@MoreFragment2) }) { onEqualizerClick(this@MoreFragment2, it) })
                mainList.addItem(MenuItemType29())
                mainList.addItem(createSummaryItem(9L,
                        { getAlarmsTitle() },
                        { getAlarmIcon() },
                        0,
                        { getAlarmSubtitle(this@MoreFragment2, hostActivity) }) { onAlarmsClick(this@MoreFragment2, it) })

                mainList.addItem(MenuItemType29())

                mainList.addItem(createSummaryItem(2L,
                        { getSleepTimerTitle() },
                        { getSleepTimerIcon() },
                        2,
                        { getSleepSubtitle(this@MoreFragment2) }) { onSleepTimerClick(this@MoreFragment2, it) })

                mainList.addItem(MenuItemType10())


                mainList.addItem(createItem(4L,
                        { getThemeTitle() },
                        { getPaletteIcon() },
                        1,
                        { getNoIcon() }) { onThemeClick(this@MoreFragment2, it) })


                // The shortcut row is added only on Android 8.0 (API 26) and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mainList.addItem(MenuItemType29())
                    mainList.addItem(createItem(6L,
                            { getShortcutTitle() },
                            { getShortcutIcon() },
                            0,
                            { getNoIcon() }) { onShortcutClick(this@MoreFragment2, it) })
                }

                // showExtraRows is true only when the premium info level pref equals 1. It adds
                // three rows and also changes the widget row's mode from 2 to 0.
                val showExtraRows = Prefs.getInstance(hostActivity).getPremiumInfoLevel() == 1
                mainList.addItem(MenuItemType29())
                mainList.addItem(createItem(5L,
                        { getWidgetTitle() },
                        { getWidgetIcon() },
                        if (showExtraRows) 0 else 2,
                        { getZeroBadge() }) { onWidgetClick(this@MoreFragment2, it) })

                if (showExtraRows) {
                    mainList.addItem(MenuItemType29())
                    mainList.addItem(createItem(3L,
                            { getMoreActionTitle() },
                            { getRioIcon() },
                            0,
                            { getComingSoonTitle() }) { onAndroid8Click(this@MoreFragment2, it) })

                    mainList.addItem(MenuItemType29())
                    mainList.addItem(createItem(10L,
                            { getCarModeTitle() },
                            { getCarIcon() },
                            0,
                            { getFeatureTitle() }) { onCarModeClick(this@MoreFragment2, it) })

                    mainList.addItem(MenuItemType29())
                    mainList.addItem(createItem(11L,
                            { getHomeModeTitle() },
                            { getHomeModeIcon() },
                            2,
                            { getFeaturePlaceholder() }) { onHomeModeClick(this@MoreFragment2, it) })
                }

                mainList.addItem(MenuItemType10())

                // The crown row appears only without premium, and it is the only row built with
                // mode 3, so it is both visible and enabled.
                if (!this.isPremiumActive) {
                    mainList.addItem(createDefaultItem({ getExtraTabTitle() },
                            { getCrownIcon() },
                            3) { onBillingPremiumClick(this@MoreFragment2, it) })
                    mainList.addItem(MenuItemType10())
                }

                mainList.addItem(createDefaultItem({ getRecentStationsTitle() },
                        { getRecentIcon() },
                        1) { onRecentClick(this@MoreFragment2, it) })
                mainList.addItem(MenuItemType29())
                mainList.addItem(createDefaultItem({ getRecentSongsTitle() },
                        { getRecentSongsIcon() },
                        0) { onRecentSongsClick(this@MoreFragment2, it) })
                mainList.addItem(MenuItemType29())
                mainList.addItem(createDefaultItem({ getFavSongsTitle() },
                        { getFavIcon() },
                        0) { onFavSongsClick(this@MoreFragment2, it) })
                mainList.addItem(MenuItemType29())
                mainList.addItem(createDefaultItem({ getQueueTitle() },
                        { getQueueIcon() },
                        0) { onQueueClick(this@MoreFragment2, it) })
                mainList.addItem(MenuItemType29())
                mainList.addItem(createDefaultItem({ getSchedulersTitle() },
                        { getSchedulersIcon() },
                        2) { onSchedulersClick(this@MoreFragment2, it) })

                mainList.addItem(MenuItemType10())
                mainList.addItem(createDefaultItem({ getSettingsTitle() },
                        { getSettingsIcon() },
                        1) { onSettingsClick(it) })

                mainList.addItem(MenuItemType29())
                mainList.addItem(createDefaultItem({ getSupportTitle() },
                        { getWavingHandIcon() },
                        0) { onSupportClick(it) })

                mainList.addItem(MenuItemType29())
                mainList.addItem(createDefaultItem({ getSupportSettingsTitle() },
                        { getSupportIcon() },
                        2) { onSupportTabClick(this@MoreFragment2, it) })

            }


            // After the rebuild, rebinds every position in the new item count, so rows whose
            // content changed at an unchanged position are redrawn.
            adapter?.let { adapter -> adapter.notifyItemRangeChanged(0, (if ((adapter != null)) adapter.getItemCount() else 1)) }
        }
    }

    /**
     * Rebinds rows by stable id. Ids 7, 9, 10 and 11 are not in this list, so those rows update
     * only through the alarm observer or a full refreshItems.
     */
    private fun refreshBadges() {
        if (activity != null) {
            adapter?.notifyItemChangedById(1L)
            adapter?.notifyItemChangedById(2L)
            adapter?.notifyItemChangedById(3L)
            adapter?.notifyItemChangedById(4L)
            adapter?.notifyItemChangedById(5L)
            adapter?.notifyItemChangedById(6L)
            adapter?.notifyItemChangedById(8L)
        }
    }

    private fun openTab(tab: Int) {
        // The host must be DashBoardActivity; with any other host activity the cast throws
        // ClassCastException.
        if (activity != null) {
            (activity as DashBoardActivity?)!!.openTabById(tab)
        }
    }

    /**
     * A row whose title, icon and badge come from lambdas that run each time the adapter asks. The
     * integer mode sets two flags: 0 gives neither, 1 gives visible only, 2 gives enabled only,
     * and 3 gives both.
     */
    private abstract class ActionItem(
            val title: () -> Int,
            private val id: Long?,
            private val listener: View.OnClickListener?,
            val icon: () -> Int,
            mode: Int,
            val summary: () -> Int) : MenuItemType7() {
        val mode: Int
        init {
            this.mode = mode
        }

        override fun getDefaultTitleRes(): Int {
            return title()
        }

        override fun isIconVisible(): Boolean {
            return true
        }

        /**
         * Example: the widget row built with mode 2 reports isVisible false and isEnabled true,
         * while mode 1 rows report the opposite.
         */
        override fun isVisible(): Boolean {
            return mode == 1 || mode == 3
        }

        override fun isEnabled(): Boolean {
            return mode == 2 || mode == 3
        }

        override fun getStableId(): Long? = id

        override fun getClickListener(): View.OnClickListener? = listener

        override fun getIconRes(): Int = icon()

        /**
         * summary returns a string resource id, and 0 is passed by rows that show no badge.
         */
        override fun getBadgeTextRes(): Int = summary()

        override fun getRightSideMode(): Int {
            summary()
            return 2
        }
    }

    /**
     * Same mode rules as ActionItem, but the right-hand text is a runtime string from
     * subtitleProvider instead of a resource. This allows names, dates and countdowns.
     */
    private abstract class SummaryActionItem(
            val title: () -> Int,
            private val id: Long?,
            private val listener: View.OnClickListener?,
            val icon: () -> Int,
            mode: Int,
            val subtitleProvider: () -> String?) : MenuItemType7() {
        val mode: Int

        init {
            this.mode = mode;
        }

        override fun getDefaultTitleRes(): Int {
            return title()
        }

        override fun isIconVisible(): Boolean {
            return true
        }

        override fun isVisible(): Boolean {
            return mode == 1 || mode == 3
        }

        override fun isEnabled(): Boolean {
            return mode == 2 || mode == 3
        }

        override fun getStableId(): Long? = id

        override fun getClickListener(): View.OnClickListener? = listener

        override fun getIconRes(): Int = icon()

        /**
         * subtitleProvider runs on every bind, so the text always reflects the fragment fields at
         * bind time.
         */
        override fun getBadgeText(): String? = subtitleProvider()

        // "-" is shown while the account data is loading
        override fun getRightSideMode(): Int {
                // Example: while the account loading state is 1, getAccountSubtitle returns "-"
                // and the mode becomes 4. A display name, or an empty string, gives mode 2.
                val text = subtitleProvider()
                if (text != null && text == "-") {
                    return 4
                }
                return 2
            }
    }

    // --- Adapter Item Factory ---

    private fun createItem(
            itemId: Long?,
            title: () -> Int,
            icon: () -> Int,
            mode: Int,
            level: () -> Int,
            listener: View.OnClickListener): MenuItem2 {
        // ActionItem is abstract, so an empty anonymous subclass is created for each row.
        return object : ActionItem(title, itemId, listener, icon, mode, level) {}
    }

    private fun createDefaultItem(
            title: () -> Int,
            icon: () -> Int,
            mode: Int,
            listener: View.OnClickListener): MenuItem2 {
        // Plain rows have no stable id and pass a badge resource of 0, so they change only on a
        // full rebuild.
        return createItem(null, title, icon, mode, { getNoIconRes() }, listener)

    }

    private fun createSummaryItem(
            id: Long?,
            title: () -> Int,
            icon: () -> Int,
            mode: Int,
            subtitle: () -> String?,
            listener: View.OnClickListener): MenuItem2 {
        // SummaryActionItem is abstract, so each row is an empty anonymous subclass.
        return object : SummaryActionItem(title, id, listener, icon, mode, subtitle) {}

    }

    /**
     * Companion members have no instance, so providers and handlers that need fragment state take
     * the fragment as a parameter.
     */
    companion object {

        private fun getMoreActionTitle() = string.more_action_icon

        private fun getAndroid8Summary(): Int {
            return string.more_avaliable_form_android_8
        }

        private fun getComingSoonTitle(): Int {
            return string.feature_coming_soon
        }

        private fun getRioIcon() = R.drawable.ic_rio_icon_modern

        private fun getZeroBadge(): Int {
            return 0
        }

        private fun getCarModeTitle(): Int {
            return string.car_mode_title
        }

        private fun getCarIcon(): Int {
            return R.drawable.ic_car
        }

        private fun getWidgetTitle(): Int {
            return string.more_action_widget
        }

        private fun getWidgetIcon(): Int {
            return R.drawable.ic_widgets
        }

        private fun getHomeModeTitle(): Int {
            return string.home_mode_title
        }

        private fun getHomeModeIcon(): Int {
            return R.drawable.ic_home_mode
        }

        private fun getExtraTabTitle(): Int {
            return string.extra_tab_title
        }

        private fun getCrownIcon(): Int {
            return R.drawable.ic_crown_outline
        }

        private fun getActiveLabel(): Int {
            return  string.label_active
        }

        private fun getQueueTitle(): Int {
            return string.queue
        }

        private fun getQueueIcon(): Int {
            return R.drawable.ic_playlist_play
        }

        private fun getSchedulersTitle(): Int {
            return string.more_schedulers
        }

        private fun getSchedulersIcon(): Int {
            return R.drawable.ic_outline_calendar_month
        }

        private fun getSupportSettingsTitle(): Int {
            return string.settings_more_support
        }

        private fun getSettingsIcon(): Int {
            return R.drawable.ic_gear_main_toolbar
        }

        private fun getSettingsTitle(): Int {
            return string.settings_title
        }

        private fun getWavingHandIcon(): Int {
            return R.drawable.ic_outline_waving_hand
        }

        /**
         * Decided at bind time from isPremiumActive, so the title follows the current status
         * without rebuilding the row.
         */
        private fun getAdsTitle(fragment: MoreFragment2): Int {
            return if (fragment.isPremiumActive) string.more_action_no_ads else string.more_action_remove_ads
        }

        private fun getPaletteIcon(): Int {
            return R.drawable.ic_palette
        }

        private fun getSupportTitle(): Int {
            return string.more_support_us
        }

        private fun doNothing() {
        }

        private fun getRecentStationsTitle(): Int {
            return string.settings_recent_stations
        }

        private fun getRecentSongsTitle(): Int {
            return string.settings_recent_songs
        }

        private fun getSleepTimerIcon(): Int {
            // While the timer runs, the animated icon is shown; once it stops, the next rebind
            // shows the static icon.
            return if (SleepTimer.getInstance().isRunning) R.drawable.ic_sleep_timer_zzz_24dp_animated else R.drawable.menu_ic_sleep_timer_zzz
        }

        private fun getSleepTimerTitle(): Int {
            return string.more_sleep_timer
        }

        /**
         * Shows the timer's remaining text while it runs and the off label otherwise.
         * getSleepSubtitle reads SleepTimer, so onTick only has to rebind row 2.
         */
        private fun getSleepSubtitle(fragment: MoreFragment2): String? {
            return if (SleepTimer.getInstance().isRunning)
                SleepTimer.getInstance().remainingText
            else
                fragment.resources.getString(string.label_off_state)
        }

        private fun getAccountTitle(fragment: MoreFragment2): Int {
            // Reloads user data on every bind, so the title switches as soon as the login state
            // changes and row 1 is rebound.
            return if (UserManager.getInstance().loadUserData(fragment.requireActivity()).isLoggedIn())
                string.fav_user_account_action
            else
                string.settings_login
        }

        private fun getFavSongsTitle() = string.more_fav_songs

        private fun getEqualizerTitle(): Int {
            return string.settings_equalizer
        }

        private fun getAccountSubtitle(fragment: MoreFragment2, activity: FragmentActivity): String? {
            // Loading state 1 returns "-", which SummaryActionItem shows with right-side mode 4.
            // Otherwise the user data is reloaded, and the result is the display name when logged
            // in or an empty string when not.
            val loadingState = fragment.accountModel?.loadingState?.value
            if (loadingState != null && loadingState == 1) {
                return "-"
            }

            val userManager = UserManager.getInstance()
            userManager.loadUserData(activity.applicationContext)

            return if (userManager.isLoggedIn()) userManager.getDisplayName() else ""
        }

        private fun getAlarmsTitle(): Int {
            return string.alarms_title_plural
        }

        private fun getAlarmIcon(): Int {
            return R.drawable.menu_ic_alarm
        }

        private fun getRecentIcon(): Int {
            return R.drawable.baseline_access_time
        }

        private fun getRecentSongsIcon(): Int {
            return R.drawable.menu_ic_last_tracks
        }

        private fun getEqualizerSubtitle(activity: FragmentActivity?, fragment: MoreFragment2): String? {
            if (activity != null) {
                // With the "player_equalizer" pref on, the result is the matched profile's name,
                // or an empty string if nothing has matched yet. With the pref off, it is the off
                // label. With no activity, it is an empty string.
                return if (Prefs.getInstance(activity).getBoolean("player_equalizer", false))
                    fragment.selectedEqualizer?.name ?: ""
                else
                    fragment.resources.getString(string.label_off_state)
            }

            return ""
        }

        private fun getAlarmSubtitle(fragment: MoreFragment2, activity: FragmentActivity): String? {
            val alarmId = fragment.selectedAlarmId
            // Three cases: null means no alarm was reported ("no alarms" text), 0 shows the off
            // label, and any other value is formatted as a full date.
            return if (alarmId != null) {
                if (alarmId != 0L)
                    DateFormats.DateTextFormatter(activity).formatDateFull(fragment.selectedAlarmId)
                else
                    fragment.resources.getString(string.label_off_state)
            } else fragment.resources.getString(string.more_alarms_no_alarms)
        }

        private fun getAccountIcon(): Int {
            return R.drawable.ic_account_circle_black_24dp
        }

        private fun getShopTitle(): Int {
            return string.shop_title
        }

        private fun getShopIcon(): Int {
            return R.drawable.ic_crown_outline
        }

        private fun getAdsIcon(fragment: MoreFragment2): Int {
            return when {
                fragment.isPremiumActive -> R.drawable.ic_crown_outline
                else -> R.drawable.no_ads_icon_24dp
            }
        }

        private fun getFavIcon(): Int {
            return R.drawable.ic_heart_border_white
        }

        private fun getShortcutTitle(): Int {
            return string.more_action_shortcut
        }

        private fun getShortcutIcon(): Int {
            return R.drawable.app_shortcut
        }

        private fun getNoIconRes(): Int {
            return 0
        }

        private fun getNoIcon(): Int {
            return 0
        }

        private fun getZeroCount(): Int {
            return 0
        }

        private fun getFeatureTitle(): Int {
            return string.feature_coming_soon
        }

        private fun getEqualizerIcon(): Int {
            return R.drawable.menu_ic_equalizer_outline
        }

        private fun getSupportIcon(): Int {
            return R.drawable.comment_question_outline
        }

        private fun getThemeTitle(): Int {
            return string.more_action_theme
        }

        private fun getFeaturePlaceholder(): Int {
            return string.feature_coming_soon
        }

        private fun isFragmentAdded(fragment: MoreFragment2): Boolean {
            return fragment.isAdded
        }

        private fun applyTopInset(fragment: MoreFragment2, top: Int) {
            // Pads only the top of the app bar with the current status bar inset; this listener is
            // set up only when edge-to-edge is allowed.
            fragment.appBarLayout?.setPadding(0, top, 0, 0)
        }

        private fun onLoginResult(result: ActivityResult) {
        }

        private fun onCloseMenuClick(fragment: MoreFragment2, it: MenuItem): Boolean {
            // The host must be DashBoardActivity whenever an activity is attached, because the
            // cast is unchecked.
            val activity = fragment.activity
            if (activity != null) {
                (activity as DashBoardActivity).closeMore()
            }
            return false
        }

        private fun onProfileResult(fragment: MoreFragment2, requestKey: String, result: Bundle) {
            // Results that arrive after detachment are ignored. An empty or missing "res1" is
            // skipped, and any other string must parse as a Long: "1500" sets a delay of 1500,
            // while non-numeric text throws NumberFormatException.
            if (fragment.isAdded) {
                val value = result.getString("res1")
                if (value != null && value.length > 0) {
                    Prefs.getInstance(fragment.requireActivity()).setStartActionDelay(value.toLong())
                }
            }
        }

        private fun onEqualizerPresetsLoaded(viewModel: EqualizerViewModel, fragment: MoreFragment2, profiles: ArrayList<*>) {
            // Every element is cast to EqualizerProfileItem. A null selected id never matches, and
            // each match stores the profile and rebinds row 8.
            val selectedId = viewModel.getSelectedProfileId()
            for (item in profiles) {
                val eq = item as EqualizerProfileItem
                if (selectedId != null && eq._id == selectedId) {
                    fragment.selectedEqualizer = eq
                    fragment.adapter?.notifyItemChangedById(8L)
                }
            }
        }

        private fun onAlarmChanged(fragment: MoreFragment2, time: Long?) {
            // Stores the emitted time, including null, and rebinds only the alarms row (id 9),
            // whose subtitle reads this field.
            fragment.selectedAlarmId = time
            fragment.adapter?.notifyItemChangedById(9L)
        }

        private fun onLoginStateChanged(fragment: MoreFragment2, inflater: LayoutInflater, activity: FragmentActivity?, state: Int?) {
            // Rebinds the account row on every state emission, so the "-" placeholder appears and
            // disappears with loading.
            fragment.adapter?.notifyItemChangedById(1L)

            val isLoggedIn = UserManager.getInstance().loadUserData(inflater.getContext()).isLoggedIn()

            // State transition: Logged In -> Logged Out
            if (fragment.loggedIn && !isLoggedIn) {
                ToastUtils.showToast(activity,
                        string.logout_activity_final_message,
                        false)
            }
            fragment.loggedIn = isLoggedIn
        }

        private fun onPermissionResult(fragment: MoreFragment2, requestKey: String, result: Bundle) {
            // Acts only when the bundle carries "permission_request" set to true. It then shows a
            // toast and opens the app's system settings page.
            if (result.containsKey("permission_request") && result.getBoolean("permission_request", false)) {
                ToastUtils.showToast(fragment.activity,
                        "Open settings for permission",
                        false)

                VariousHelper.openAppSettings(fragment.activity) { doNothing() }
            }
        }

        // Click Handlers
        private fun onQueueClick(fragment: MoreFragment2, v: View) {
            // Each tab handler passes a fixed id to openTab, which relies on the host being
            // DashBoardActivity.
            fragment.openTab(13)
        }

        private fun onEqualizerClick(fragment: MoreFragment2, v: View) {
            fragment.openTab(3)
        }

        /**
         * Premium users see the already-premium dialog, and others see the slider. Both receive
         * the same page number, 2 here and 3 for the widget row.
         */
        private fun onShortcutClick(fragment: MoreFragment2, v: View) {
            if (fragment.isPremiumActive) {
                PremiumAlreadyDialog.showAlreadyPremiumFragment(fragment, 2)
            } else {
                PremiumInfoSliderDialog.showSliderFragmentNoSubtitle(fragment, 2, false)
            }
        }

        private fun onWidgetClick(fragment: MoreFragment2, v: View) {
            if (fragment.isPremiumActive) {
                PremiumAlreadyDialog.showAlreadyPremiumFragment(fragment, 3)
            } else {
                PremiumInfoSliderDialog.showSliderFragmentNoSubtitle(fragment, 3, false)
            }
        }

        private fun onHomeModeClick(fragment: MoreFragment2, v: View) {
            PremiumInfoSliderDialog.showSliderFragmentNoSubtitle(fragment, 6, false)
        }

        private fun onSupportTabClick(fragment: MoreFragment2, v: View) {
            fragment.openTab(9)
        }

        private fun onSettingsClick(v: View) {
            SettingsActivity.launch(v.context)
        }

        private fun onThemeClick(fragment: MoreFragment2, v: View) {
            SettingsThemeColorActivity.start(fragment.activity)
        }

        private fun onCarModeClick(fragment: MoreFragment2, v: View) {
            PremiumInfoSliderDialog.showSliderFragmentNoSubtitle(fragment, 5, false)
        }

        private fun onAccountClick(fragment: MoreFragment2, v: View) {
            // When logged in, clicks are ignored while loadingState is 1. Otherwise a refresh
            // starts, and its completion opens UserProfileActivity through refreshIfLoggedInTask.
            // When logged out, LoginActivity starts instead.
            if (UserManager.getInstance().loadUserData(v.context).isLoggedIn()) {
                val loadingState = fragment.accountModel?.loadingState?.value
                if (loadingState != null && loadingState == 1) {
                    return
                }

                fragment.accountModel?.refresh { fragment.refreshIfLoggedInTask(fragment) }
            } else {
                LoginActivity.start(v.context, false)
            }
        }

        private fun onSchedulersClick(fragment: MoreFragment2, v: View) {
            fragment.openTab(4)
        }

        private fun onRecentClick(fragment: MoreFragment2, v: View) {
            fragment.openTab(7)
        }

        private fun onSupportClick(v: View) {
            SettingsSupportUsActivity.launch(v.context)
        }

        private fun onAlarmsClick(fragment: MoreFragment2, v: View) {
            fragment.openTab(1)
        }


        private fun onSleepTimerClick(fragment: MoreFragment2, v: View) {
            fragment.openTab(2)
        }

        private fun onFavSongsClick(fragment: MoreFragment2, v: View) {
            fragment.openTab(5)
        }

        private fun onAndroid8Click(fragment: MoreFragment2, v: View) {
            // This row exists only when showExtraRows is true. On Android 8.0 and later it opens
            // slider page 4; on older versions it shows the Android 8 requirement toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PremiumInfoSliderDialog.showSliderFragmentNoSubtitle(fragment, 4, false)
            } else {
                ToastUtils.showToast(fragment.activity, getAndroid8Summary(), false)
            }
        }

        private fun onRemoveAdsClick(fragment: MoreFragment2, v: View) {
            // Premium users get the sliding already-premium dialog at page 0, and others get the
            // slider at page 0.
            if (fragment.isPremiumActive) {
                PremiumAlreadyDialog.showAlreadyPremiumFragmentWithSlide(fragment, 0)
            } else {
                PremiumInfoSliderDialog.showSliderFragmentNoSubtitle(fragment, 0, false)
            }
        }

        private fun onShopClick(fragment: MoreFragment2, v: View) {
            // Only a host implementing ActivityBilling reacts. Premium users go to
            // PremiumInfoActivity. Otherwise a purchase starts with the source tag "menu_more" and
            // the click time, but only when the host is also DashBoardActivity.
            if (fragment.activity is ActivityBilling) {
                val billingActivity = fragment.activity as ActivityBilling
                if (billingActivity.isPremium) {
                    fragment.startActivity(Intent(fragment.activity, PremiumInfoActivity::class.java))
                } else {
                    (billingActivity as? DashBoardActivity)?.showPurchase("menu_more", System.currentTimeMillis(), null, null)
                }
            }
        }

        private fun onRecentSongsClick(fragment: MoreFragment2, v: View) {
            fragment.openTab(8)
        }

        private fun onBillingPremiumClick(fragment: MoreFragment2, v: View) {
            // Handles the crown row the same way as onShopClick, checking the billing activity's
            // isPremium at the moment of the click.
            if (fragment.activity is ActivityBilling) {
                val billingActivity = fragment.activity as ActivityBilling
                if (billingActivity.isPremium) {
                    fragment.startActivity(Intent(fragment.activity, PremiumInfoActivity::class.java))
                } else {
                    (billingActivity as? DashBoardActivity)?.showPurchase("menu_more", System.currentTimeMillis(), null, null)
                }
            }
        }
    }
}
