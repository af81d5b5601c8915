/*
 * Provides the common base for the app's screens. It resolves shared managers (player, queue,
 * bluetooth, headset, billing, cast) from the hosting activity or the application object. It
 * styles the toolbar and fills it with cast, search and update items, and for each transition it
 * decides whether to play, shorten or skip the enter and exit animations. Animation flags set
 * through the fluent setters are read by onCreateAnimation, which marks the transition done either
 * directly or through FragmentAnimationListener once a real enter animation ends. Lifecycle
 * callbacks keep the toolbar theme, the purchase-progress listener, posted runnables and the host
 * callback in step with the fragment's state, and many other public methods are empty hooks for
 * subclasses.
 */
package app.fragments;

import app.search.SearchListFragment;
import app.search.SearchMainFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.bugsnag.android.Severity;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.managers.BluetoothAppManager;
import com.hv.galsarel.managers.HeadsetAppManager;
import com.hv.galsarel.managers.queue.QueueManager;
import com.hv.galsarel.proto.ActionDelayGate;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.proto.ActivityThemed;
import com.hv.galsarel.proto.VoidCallback;
import com.hv.galsarel.proto.prefs.Prefs;

import app.ads.PopupWindowConfig;
import app.cover.SafeCast;
import app.cover.VariousHelper;

import app.billing.BillingViewModel;
import app.billing.PurchaseDetails;

import ads.PlayerManager;

import java.util.ArrayList;

import app.contextmenu.item.MenuItem2;
import app.contextmenu.item.MenuItemType35;

import app.dialogs.InfoDialog;

import app.resources.ResourceIds;

import app.theme.ThemeHelper;

import app.fragments2.PremiumFragment;

import alarms.AlarmsFragment;
import alarms.AlarmSetupFragment;

import app.storage.Station;

import app.picker.FavouritesFragment;
import app.picker.FavoritesPickerFragment;

import app.explore.MusicExploreFragment;
import app.explore.HomeExploreFragment;

import logging2.Logger;

import billing.store.PurchaseProgressManager;

public class BaseFragment extends Fragment implements PurchaseProgressManager.Listener {

    protected View rootView;

    /**
     * Class names checked by isExcludedFrom. A match makes onCreateAnimation return a
     * zero-duration animation instead of the enter or exit animation, and lets onActivityCreated
     * and showIntro take their intro path.
     */
    private final transient String[] excludedClassNames = new String[]{
            FavouritesFragment.class.getName(),
            HomeExploreFragment.class.getName(),
            PremiumFragment.class.getName(),
            SearchMainFragment.class.getName(),
    };

    /**
     * Cleared in onSaveInstanceState and set again in onResume, then reported by isStateActive, so
     * it reads true from construction until the first save.
     */
    private transient boolean resumed = true;
    /**
     * One-shot skip that the next type 2 animation request consumes and resets, returning a
     * zero-duration animation.
     */
    private transient boolean skipNextAnimation = false;
    /**
     * Counted skips for type 2. Each request while it is above zero returns a zero-duration
     * animation and decrements it, so a value of 2 skips the next two transitions.
     */
    private transient int animationSkipCount = 0;
    /**
     * Set when the real enter animation starts and kept in saved state, so a restored fragment
     * enters instantly and plays only its exit animation.
     */
    private transient boolean enterAnimationPlayed = false;
    /**
     * Set by requestSkipAnimation and consumed by the next type 2 request, before the counted
     * skips are checked.
     */
    private transient boolean skipAnimationOnce = false;
    /**
     * While true, type 2 requests return null for both enter and exit. The value survives
     * recreation through saved state.
     */
    private transient boolean disableAnimation = false;
    /**
     * Kept so onDestroyView can cancel it if it has not run yet; runPendingAction clears it when
     * it runs.
     */
    private transient Runnable postedRunnable;
    /**
     * Latest action from postDelayedAction, cancelled in onDestroyView if it is still pending.
     */
    private transient Runnable delayedRunnable;
    /**
     * Set by markTransitionDone, either straight from onCreateAnimation or shortly after the enter
     * animation ends.
     */
    private boolean transitionDone = false;
    private boolean noTransition = false;

    /**
     * Cast button and its menu item, created by addCastButton; removeCastButton drops the item by
     * its fixed id.
     */
    private transient MediaRouteButton castButton;
    private transient MenuItem castMenuItem;
    /**
     * The host activity as a VoidCallback, or null when it does not implement one. Set in
     * onAttach, cleared in onDetach and used by notifyHost.
     */
    private transient VoidCallback listener;
    /**
     * Theme resource id captured in onPause. A value of 0 means the fragment has not paused yet,
     * so onResume skips the theme comparison.
     */
    private int savedTheme = 0;
    /**
     * When non-null, replaces the name that getScreenName would otherwise derive.
     */
    private String fragmentName = null;

    private int accessibilityMode = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO;

    public int getEnterAnimation() {
        return R.anim.activity_open_enter;
    }

    public int getExitAnimation() {
        return R.anim.activity_close_exit;
    }

    public void requestSkipAnimation() {
        skipAnimationOnce = true;
    }

    /**
     * Set animation disabled
     *
     * @param disabled disable animation
     * @return return current fragment
     */
    public BaseFragment setAnimationDisabled(boolean disabled) {
        disableAnimation = disabled;
        return this;
    }

    /**
     * Set number of animation skips
     *
     * @param count number of skips
     * @return return current fragment
     */
    public BaseFragment setAnimationSkipCount(int count) {
        this.animationSkipCount = count;
        return this;
    }

    /**
     * Mark entry animation as played
     *
     * @return return current fragment
     */
    public BaseFragment markEnterAnimationPlayed() {
        enterAnimationPlayed = true;
        return this;
    }

    /**
     * Force skip of next animation
     *
     * @param skipNextAnimation skip next animation flag
     * @return return current fragment
     */
    public BaseFragment setSkipNextAnimation(boolean skipNextAnimation) {
        this.skipNextAnimation = skipNextAnimation;
        return this;
    }

    /**
     * Force disable animation for this fragment
     *
     * @return return this fragment
     */
    public BaseFragment withoutAnimation() {
        disableAnimation = true;
        return this;
    }

    /**
     * Force skip next animation
     *
     * @return return this fragment
     */
    public BaseFragment markSkipAnimation() {
        skipNextAnimation = true;
        return this;
    }

    /**
     * Set displayed fragment name if something differ from default
     *
     * @param fragmentName fragment name
     * @return return this fragment
     */
    public BaseFragment setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
        return this;
    }

    /**
     * Return type of animation you want to be applied to this fragment
     *
     * @return animation type
     */
    public int getAnimationType() {
        // Any value other than 1 or 2 makes onCreateAnimation return null without marking the
        // transition done.
        return 1;
    }

    /**
     * Get default static ActionDelayGate instance
     *
     * @return return this instance
     */
    public ActionDelayGate getActionDelayGate() {
        return ActionDelayGate.Companion.getInstance();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Null unless the host implements VoidCallback, in which case notifyHost does nothing.
        listener = SafeCast.castOrNull(context, VoidCallback.class);
    }

    public void setNoTransition(boolean noTransition) {
        this.noTransition = noTransition;
    }

    @NonNull
    public PlayerManager getPlayerManager() {
        // Tries the billing activity's instance first, then one obtained for any other activity,
        // then an existing instance while detached. It throws only when detached and no instance
        // exists yet.
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivityBilling) {
            return ((ActivityBilling) getActivity()).getPlayerManager();
        } else if (activity != null) {
            return PlayerManager.getInstance(activity);
        } else {
            PlayerManager peekInstance = PlayerManager.peekInstance();
            if (peekInstance != null) {
                return peekInstance;
            }
            throw new RuntimeException("Cannot get PlayerManager instance");
        }
    }

    /**
     * Throws when detached, so call it only while attached. Assumes the application object is
     * GalsarelApp.
     */
    @NonNull
    public QueueManager getQueueManager() {
        Activity activity = getActivity();
        if (activity != null) {
            return ((GalsarelApp) activity.getApplication()).getQueueManager();
        } else {
            throw new RuntimeException("Cannot get QueueManager instance");
        }
    }

    @Nullable
    public BluetoothAppManager getBluetoothManager() {
        // Returns null while detached instead of throwing as getQueueManager does.
        if (getActivity() != null) {
            return ((GalsarelApp) getActivity().getApplication()).getBluetoothManager();
        } else {
            return null;
        }
    }

    /**
     * Return application object.
     */
    @Nullable
    public GalsarelApp getGalsarelApp() {
        return getActivity() != null ? (GalsarelApp) getActivity().getApplication() : null;
    }

    @Nullable
    public HeadsetAppManager getHeadsetManager() {
        if (getActivity() != null) {
            return ((GalsarelApp) getActivity().getApplication()).getHeadsetManager();
        } else {
            return null;
        }
    }

    @Nullable
    public BillingViewModel getBillingManager() {
        // Null when the host is not an ActivityBilling, which includes any time the fragment is
        // detached.
        if (getActivity() instanceof ActivityBilling) {
            return ((ActivityBilling) getActivity()).getBillingViewModel();
        } else {
            return null;
        }
    }

    public void refreshTheme() {
        if (getActivity() instanceof ActivityThemed) {
            // Reapplies the current theme to the activity's whole decor view, not only to this
            // fragment's views.
            ThemeHelper.applyThemeInstant(getActivity(), getActivity().getWindow().getDecorView());
        }
    }

    protected int getPrimaryColor() {
        if (getActivity() != null) {
            return ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_primary);
        } else {
            // Black is returned while detached, since there is no theme to read.
            return Color.BLACK;
        }
    }

    public boolean supportsCast() {
        return false;
    }

    public boolean allowsReload() {
        return false;
    }

    public boolean isNavigationEnabled() {
        return true;
    }

    @Nullable
    public CastContext getCastContext() {
        if (getActivity() instanceof ActivityThemed) {
            return ((ActivityThemed) getActivity()).getCastContext();
        } else {
            return null;
        }
    }

    public boolean isCastAvailable() {
        // True only while attached to an ActivityThemed that supplies a cast context.
        // addCastButton and runPendingAction check it.
        return getCastContext() != null;
    }

    /**
     * @return true once the enter transition of this fragment has finished
     */
    public boolean isTransitionDone() {
        return transitionDone;
    }

    public void refreshToolbarTheme() {
        // In dark mode the toolbar text color is always used. In light mode only styled toolbars
        // use it and the others use the compat text color. The chosen color is passed to
        // onToolbarItemSelected with a null item, and the navigation icon is retinted with the
        // primary color.
        if (!isToolbarHidden() && getActivity() != null) {
            if (getToolbar() != null) {
                int textColor;
                if (ThemeHelper.isDarkMode(getActivity())) {
                    textColor = ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_toolbar_text);
                } else {
                    textColor = isToolbarStyled()
                            ? ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_toolbar_text)
                            : ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_text_compat);
                }
                ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_primary_accent);

                onToolbarItemSelected(null, textColor);
                for (int i = 0; i < getToolbar().getMenu().size(); i++) {
                    getToolbar().getMenu().getItem(i).getItemId();
                }
                Drawable drawable = getToolbar().getNavigationIcon();
                if (drawable != null) {
                    getToolbar().setNavigationIcon(ThemeHelper.tintDrawable(drawable, getPrimaryColor()));
                }
            }
        }
    }

    protected boolean isToolbarStyled() {
        // Because && binds tighter than ||, the last case means a FavouritesFragment that is not
        // its FavoritesPickerFragment subtype.
        return this instanceof HomeExploreFragment
                || this instanceof SearchListFragment
                || this instanceof FavouritesFragment && !(this instanceof FavoritesPickerFragment);
    }

    public boolean isExcludedFrom(@NonNull String name) {
        // The type checks do not use the loop variable and all return on the first pass, so they
        // win over the name. SearchMainFragment is always excluded, while a non-main
        // SearchListFragment, a picker, or a child explore screen never is. Only when none of
        // these applies is name compared with each listed class name in turn.
        for (String excludedClassName : excludedClassNames) {
            if (this instanceof SearchMainFragment) {
                return true;
            }
            if (this instanceof SearchListFragment && !((SearchListFragment) this).isMainFragment()) {
                return false;
            }
            if (this instanceof FavoritesPickerFragment) {
                return false;
            }
            if (this instanceof HomeExploreFragment && ((HomeExploreFragment) this).isChildScreen()) {
                return false;
            }
            if (this instanceof MusicExploreFragment && ((MusicExploreFragment) this).isChildScreen()) {
                return false;
            }
            if (excludedClassName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public View getRootView() {
        // Holds what setRootView stored and becomes null again after onDestroyView.
        // postDelayedAction and onActivityCreated call methods on it directly.
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Rebinds the screen's views after a change of theme or data; override in sub classes.
     */
    public void refreshViews() {
    }

    /**
     * Dialogs may be shown only while the fragment is added and its state is not saved.
     */
    public boolean canShowDialogs() {
        // Also requires a host activity that is not finishing.
        return isAdded() && !isStateSaved() && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * True while the fragment is added and its view exists.
     */
    public boolean isViewReady() {
        return isAdded() && rootView != null;
    }

    /**
     * Whether the toolbar may carry the shop item; override in sub classes.
     */
    public boolean canShowShopMenu() {
        return true;
    }

    @Nullable
    public Toolbar getToolbar() {
        return null;
    }

    @NonNull
    public Toolbar findToolbar(View view) {
        // Looks up the view with id toolbar inside the given view, so the layout must contain one.
        return view.findViewById(R.id.toolbar);
    }

    @Nullable
    public static View findNavigationView(@Nullable Toolbar toolbar) {
        if (toolbar == null) {
            return null;
        }

        // Finds the navigation button by its content description. A temporary description is set
        // when the toolbar has none, views carrying that text are collected, and the first match
        // is taken.
        String navigationContentDescription = "navigationIcon";
        boolean uncheckDescription = TextUtils.isEmpty(toolbar.getNavigationContentDescription());
        if (!uncheckDescription) {
            navigationContentDescription = toolbar.getNavigationContentDescription().toString();
        }
        toolbar.setNavigationContentDescription(navigationContentDescription);

        ArrayList<View> viewList = new ArrayList<>();
        toolbar.findViewsWithText(viewList, navigationContentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View navigationView = null;
        if (viewList.size() > 0) {
            navigationView = viewList.get(0);
        }
        // The empty description is restored only when the temporary one was set. An existing
        // description is left as it was.
        if (uncheckDescription) {
            toolbar.setNavigationContentDescription(null);
        }
        return navigationView;
    }

    @Nullable
    public View findTitleView() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            // Returns the first AppCompatTextView child, taken to be the title. Returns null when
            // there is no toolbar or no such child.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                final View child = toolbar.getChildAt(i);
                if (child instanceof AppCompatTextView) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (rootView != null) {
            rootView.setImportantForAccessibility(accessibilityMode);
        }

        // Only on the dashboard: excluded screens that have a toolbar, and styled screens, call
        // showIntro.
        if (getActivity() instanceof DashBoardActivity) {
            if (getToolbar() != null && isExcludedFrom(getClass().getName())) {
                showIntro();
            } else if (isToolbarStyled()) {
                showIntro();
            }
        }
        updateToolbarMenu();
        // Posting runs the cast-button setup later from the view's message queue, after this
        // callback returns. The runnable is kept so onDestroyView can cancel it.
        getRootView().post(postedRunnable = this::runPendingAction);
    }

    public void runPendingAction() {
        postedRunnable = null;
        if (supportsCast() && isCastAvailable()) {
            addCastButton();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained by default. Subclasses return false from retainInstance to be recreated on
        // configuration changes.
        setRetainInstance(retainInstance());
        if (savedInstanceState != null) {
            // Restores the flags written in onSaveInstanceState, so a recreated fragment does not
            // replay its enter animation.
            enterAnimationPlayed = savedInstanceState.getBoolean("isEnterAnimationPlayed", false);
            disableAnimation = savedInstanceState.getBoolean("disableAnimation", disableAnimation);
        }
    }

    public boolean retainInstance() {
        return true;
    }

    public void onItemLoaded(@Nullable PurchaseDetails activated, @Nullable PopupWindowConfig popup) {

    }

    public boolean isPremiumActive() {
        // False while detached or when the host is not an ActivityBilling.
        return getActivity() instanceof ActivityBilling && ((ActivityBilling) getActivity()).isPremium();
    }

    public boolean isAdFree() {
        return getActivity() instanceof ActivityBilling && ((ActivityBilling) getActivity()).isAdFree();
    }

    public void onNetworkChanged() {

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // type 2 plays this fragment's own enter/exit animations, type 1 leaves animation to the system
        switch (getAnimationType()) {
            case 2:
                // Disabled animation returns null, so no custom animation runs, but an enter is
                // still marked done.
                if (disableAnimation) {
                    if (enter) {
                        markTransitionDone();
                    }
                    return null;
                }
                if (skipAnimationOnce) {
                    if (enter) {
                        markTransitionDone();
                    }
                    skipAnimationOnce = false;
                    return null;
                }
                // Normal path, taken when no skip is pending. Excluded screens get an instant
                // animation. Other screens play their enter animation once and their exit
                // animation only after an enter has played. Example: the first show plays the
                // enter animation, a later re-enter is instant, and an exit then plays the exit
                // animation.
                if (!skipNextAnimation && animationSkipCount <= 0) {
                    if (isExcludedFrom(getClass().getName())) {
                        Animation openAnimation = new Animation() {};
                        openAnimation.setDuration(0);
                        if (enter) {
                            markTransitionDone();
                        }
                        return openAnimation;
                    } else {
                        if (enter) {
                            if (enterAnimationPlayed) {
                                Animation openAnimation = new Animation() {};
                                openAnimation.setDuration(0);
                                markTransitionDone();
                                return openAnimation;
                            } else {
                                enterAnimationPlayed = true;
                                Animation anim = AnimationUtils.loadAnimation(getActivity(), getEnterAnimation());
                                // The transition is marked done by this listener after the
                                // animation ends, not here.
                                anim.setAnimationListener(new FragmentAnimationListener(this));
                                return anim;
                            }
                        } else {
                            if (enterAnimationPlayed) {
                                return AnimationUtils.loadAnimation(getActivity(), getExitAnimation());
                            } else {
                                Animation openAnimation = new Animation() {};
                                openAnimation.setDuration(0);
                                return openAnimation;
                            }
                        }
                    }
                } else {
                    // Skip path: clears the one-shot flag and spends one count. With
                    // skipNextAnimation true and a count of 0, the count becomes -1, which the <=
                    // 0 check still reads as no pending skips.
                    skipNextAnimation = false;
                    animationSkipCount--;
                    if (enter) {
                        markTransitionDone();
                    }
                    Animation openAnimation = new Animation() {};
                    openAnimation.setDuration(0);
                    return openAnimation;
                }
            // Type 1 marks an enter done and returns null, leaving the system to animate.
            case 1:
                if (enter) {
                    markTransitionDone();
                }
                break;
        }
        return null;
    }

    /**
     * Public so FragmentAnimationListener can call it once the enter animation has ended.
     */
    public void markTransitionDone() {
        transitionDone = true;
    }

    public void onShowHook() {

    }

    public void onHideHook() {

    }

    public void onReadyHook() {

    }

    public void showIntro() {
        if (getActivity() != null) {
            if (isExcludedFrom(getClass().getName())) {
                VariousHelper.isLandscape(getActivity());
            }
        }
    }

    @SuppressLint("InflateParams")
    public void addCastButton() {
        if (!supportsCast()) {
            return;
        }
        // Removing first stops a repeated call from adding a second item under the same id.
        removeCastButton();

        Toolbar toolbar = getToolbar();
        Context context = getActivity();
        if (context != null) {
            if (toolbar != null && supportsCast()) {
                try {
                    // The same id that removeCastButton uses to find the item.
                    final int CAST_MENU_ITEM_ID = 887;
                    castMenuItem = toolbar.getMenu().add(Menu.NONE, CAST_MENU_ITEM_ID, 0, "Chromecast");
                    castButton = (MediaRouteButton) LayoutInflater.from(context).inflate(R.layout.layout_cast_button, null, false);
                    castMenuItem.setActionView(castButton);
                    castMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    castButton.setAlwaysVisible(true);
                    if (isCastAvailable()) {
                        // The button is connected to the cast framework only when a cast context
                        // exists.
                        CastButtonFactory.setUpMediaRouteButton(context.getApplicationContext(), castButton);
                    }
                } catch (Exception e) {
                    // Inflation or setup failures are logged as warnings, and the toolbar style
                    // below is still applied.
                    Logger.logError(e, Severity.WARNING);
                }
            }
        }
        ThemeHelper.applyToolbarStyle(getToolbar());
    }

    public void refreshCastMenu() {
        removeCastButton();
    }

    public void removeCastButton() {
        if (!supportsCast()) {
            return;
        }
        // castMenuItem is cleared even when there is no toolbar, so the next addCastButton starts
        // fresh.
        if (castMenuItem != null && getToolbar() != null) {
            getToolbar().getMenu().removeItem(887);
        }
        castMenuItem = null;
    }

    public void hideToolbarBadge() {
        if (getToolbar() != null) {
            // Reads the badge stored as a toolbar tag under badge_tag. Nothing happens when no
            // badge was set.
            com.google.android.material.badge.BadgeDrawable badge =
                    (com.google.android.material.badge.BadgeDrawable) getToolbar().getTag(R.id.badge_tag);
            if (badge != null) {
                badge.setVisible(false);
            }
        }
    }

    public void addSearchMenu(@NonNull Menu menu) {
        // Added at most once per menu, and only on the dashboard. resetSearchMenu removes the item
        // by SEARCH_ID.
        if (menu.findItem(SEARCH_ID) == null && getActivity() instanceof DashBoardActivity) {
            final FragmentActivity activity = getActivity();

            menu.add(Menu.NONE, SEARCH_ID, 2, R.string.label_search)
                    .setIcon(ThemeHelper.getPrimaryTintedDrawableFor(getActivity(), R.drawable.ic_search_toolbar))
                    .setOnMenuItemClickListener(item -> {
                        ((DashBoardActivity) activity).openSearch("toolbar_search");
                        // Returning false leaves the click unconsumed after the search has been
                        // opened.
                        return false;
                    })
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    private static final int SEARCH_ID = 1028;

    public void applyToolbarTheme() {
        if (getToolbar() != null) {
            Drawable drawable = getToolbar().getNavigationIcon();
            if (drawable != null) {
                getToolbar().setNavigationIcon(ThemeHelper.tintDrawable(drawable, getPrimaryColor()));
            }
            drawable = getToolbar().getOverflowIcon();
            if (drawable != null) {
                // The overflow icon is tinted with the primary color from the toolbar's context,
                // while the navigation icon uses getPrimaryColor from the activity.
                getToolbar().setOverflowIcon(ThemeHelper.tintDrawable(drawable, ThemeHelper.getThemeAttrColor(getToolbar().getContext(), R.attr.theme_primary)));
            }
            getToolbar().setPopupTheme(ThemeHelper.getThemeResourceId(getToolbar().getContext(), R.attr.theme_toolbar_menu_theme));
        }
        // Ends with showIntro and addCastButton, so each call re-adds the cast item when cast is
        // supported.
        showIntro();
        addCastButton();
    }

    public void onStartHook() {

    }

    public void onStopHook() {

    }

    public void onDestroyHook() {

    }

    public void onToolbarItemSelected(@Nullable MenuItem item, int textColor) {

    }

    public boolean isToolbarHidden() {
        return false;
    }

    public void onViewReady() {

    }

    public void hideTitleFromAccessibility() {
        View titleView = findTitleView();
        if (titleView != null) {
            titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    public MenuItem2 createTopDivider() {
        return new MenuItemType35();
    }

    public MenuItem addToolbarMenuItem(@NonNull Toolbar toolbar) {
        // Delegates to addDashboardMenu without overflow, and returns null off the dashboard.
        return addDashboardMenu(toolbar, false);
    }

    public MenuItem addDashboardMenu(@NonNull Toolbar toolbar, boolean overflow) {
        if (getActivity() instanceof DashBoardActivity) {
            return ((DashBoardActivity) getActivity()).addToolbarMenuItem(toolbar, overflow);
        }
        return null;
    }

    public void onBeforeToolbarSetup() {

    }

    public int getNavigationIconRes() {
        return ResourceIds.DEFAULT_RES_ID;
    }

    @Nullable
    public MenuItem addToolbarMenu(@NonNull Toolbar toolbar, boolean overflow) {
        if (getActivity() instanceof DashBoardActivity) {
            // Returns whatever the dashboard's badge update returns, or null off the dashboard.
            return ((DashBoardActivity) getActivity()).updateToolbarBadge(toolbar, overflow);
        }
        return null;
    }

    public boolean showUpdateItem() {
        return false;
    }

    /**
     * Hooks the dashboard calls on its fragments: terms accepted, app reset, billing ready, tab
     * reselected, popups to close. handleBackPressed returns true when the fragment used the back
     * press.
     */
    public void onTermsAccepted() {
    }

    public void onAppReset() {
    }

    public void onBillingReady() {
    }

    public void onTabReselected() {
        // scrollToTop is empty here, so reselecting a tab does nothing unless a subclass overrides
        // it.
        scrollToTop();
    }

    public void dismissPopups() {
    }

    public boolean handleBackPressed() {
        return false;
    }

    public void scrollToTop() {
    }

    public void onTabChanged(int index) {

    }

    /**
     * Runs when the search info dialog's positive button is pressed. It stores the preference to
     * hide the explore search icon, removes the search item, restyles the toolbar and asks the
     * dashboard to rebuild its options menu.
     */
    private void resetSearchMenu() {
        if (getActivity() != null) {
            Prefs.getInstance(getActivity()).hideSearchIconOnExplore();
        }
        if (getToolbar() != null) {
            getToolbar().getMenu().removeItem(SEARCH_ID);
        }
        ThemeHelper.applyToolbarStyle(getToolbar());
        if (getActivity() instanceof DashBoardActivity)
            getActivity().invalidateOptionsMenu();

    }

    public void updateToolbarMenu() {
        Toolbar toolbar = getToolbar();
        if (showUpdateItem() && toolbar != null) {
            // The update item uses id 890. It is added once, and later calls only change its
            // visibility.
            MenuItem menuUpdate = toolbar.getMenu().findItem(890);
            if (menuUpdate == null) {
                Context context = toolbar.getContext();
                menuUpdate = toolbar.getMenu().add(Menu.NONE, 890, 0, R.string.update_app_title)
                        .setIcon(ThemeHelper.getTintedDrawable(context, R.drawable.ic_arrow_circle_up_24dp, ThemeHelper.getThemeAttrColor(context, R.attr.theme_text)))
                        .setOnMenuItemClickListener(item -> {
                            if (getActivity() instanceof DashBoardActivity) {
                                ((DashBoardActivity) getActivity()).startSelfUpdate();
                            }
                            return false;
                        });
                menuUpdate.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            // Visible only when the dashboard reports that a self-update is available.
            menuUpdate.setVisible(getActivity() instanceof DashBoardActivity ? ((DashBoardActivity) getActivity()).isSelfUpdateAvailable() : false);
        }
    }

    public void addFragment(@NonNull Fragment fragment) {
        // Marks this fragment to skip its next animation, then adds the new fragment to the
        // current tab container through level 0.
        markSkipAnimation();
        addFragmentAt(fragment, 0);
    }

    public void addFragments(@NonNull Fragment... fragments) {
        markSkipAnimation();
        addFragmentsAt(0, fragments);
    }

    public void addFragmentAt(@NonNull Fragment fragment, int level) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DashBoardActivity) {
            // Level 0 stands for the current tab container, and other values go to the dashboard
            // as container ids. Off the dashboard nothing happens.
            if (level == 0) {
                level = ((DashBoardActivity) activity).getCurrentTabContainerId();
            }
            ((DashBoardActivity) activity).addFragmentToTab(fragment, level);
        }
    }

    public void addFragmentsAt(int level, @NonNull Fragment... fragments) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DashBoardActivity) {
            // Same level rule as addFragmentAt; the whole array goes to replaceFragments in the
            // given order.
            if (level == 0) {
                level = ((DashBoardActivity) activity).getCurrentTabContainerId();
            }
            ((DashBoardActivity) activity).replaceFragments(level, fragments);
        }
    }

    public void postDashboardAction(@Nullable Runnable action, @NonNull String name) {
        FragmentActivity activity = getActivity();
        // Hands the action and its name to the dashboard's runIfAllowed. Nothing happens off the
        // dashboard.
        if (activity instanceof DashBoardActivity) {
            ((DashBoardActivity) activity).runIfAllowed(action, name);
        }
    }

    /**
     * Post action that will be launched in UI thread after specified delay.
     *
     * @param action  Runnable a action
     * @param millis  millis
     */
    public void postDelayedAction(@NonNull Runnable action, int millis) {
        // Only the latest action is kept, so onDestroyView cancels just that one. The root view
        // must exist at call time.
        delayedRunnable = action;
        getRootView().postDelayed(delayedRunnable, millis);
    }

    public String getScreenName() {
        // Uses the name set by setFragmentName first, then the FragmentName annotation, then the
        // full class name.
        return fragmentName != null ? fragmentName : getFragmentName();
    }

    public String getFragmentName() {
        // Reading the annotation at run time works because FragmentName declares RUNTIME
        // retention.
        FragmentName annotation = getClass().getAnnotation(FragmentName.class);
        if (annotation != null) {
            return annotation.simpleFragmentName();
        } else {
            return getClass().getName();
        }
    }

    public void onAttachHook() {

    }

    public void onDetachHook() {

    }

    public void onPurchaseStarted() {

    }

    public void onPurchaseFinished() {

    }

    public void onVisibilityChanged(boolean visible) {

    }

    private void onResumeFinished() {
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (getToolbar() != null) {
            // Refreshes toolbar colors only when the theme id read now differs from the one saved
            // in onPause.
            if (savedTheme != 0 && getActivity() != null) {
                int currentTheme = ThemeHelper.getThemeResId(getActivity());
                if (currentTheme != savedTheme) {
                    refreshToolbarTheme();
                }
            }
            // SearchListFragment passes overflow as true, and every other screen passes false.
            addToolbarMenu(getToolbar(), this instanceof SearchListFragment);
        }
        // Finds the dialog by tag and gives it a positive-click listener that runs
        // resetSearchMenu.
        Fragment fragment = getParentFragmentManager().findFragmentByTag("search_info_dialog");
        if (fragment instanceof InfoDialog) {
            ((InfoDialog) fragment).setPositiveClickListener(v -> resetSearchMenu());
        }
        onResumeFinished();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved for the theme comparison in onResume.
        savedTheme = ThemeHelper.getThemeResId(getActivity());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Marks the state inactive as soon as state is saved.
        resumed = false;
        outState.putBoolean("isEnterAnimationPlayed", enterAnimationPlayed);
        outState.putBoolean("disableAnimation", disableAnimation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof ActivityBilling) {
            PurchaseProgressManager purchaseProgressManager = ((ActivityBilling) getActivity()).getPurchaseProgressManager();
            // Registered here and removed in onStop, so purchase callbacks arrive only between
            // start and stop. Both sides check for the same activity type.
            purchaseProgressManager.addListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() instanceof ActivityBilling) {
            PurchaseProgressManager purchaseProgressManager = ((ActivityBilling) getActivity()).getPurchaseProgressManager();
            purchaseProgressManager.removeListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending posted actions before dropping the view, so none of them runs after the
        // root view is gone.
        if (postedRunnable != null) {
            getRootView().removeCallbacks(postedRunnable);
        }
        if (delayedRunnable != null) {
            getRootView().removeCallbacks(delayedRunnable);
        }
        rootView = null;
    }

    public boolean isStateActive() {
        return resumed;
    }

    public void showPlaylistDialog(Station station) {
        // Pushes an alarms list and an alarm setup for the station in one call. The list is set to
        // skip its animation and transition.
        AlarmsFragment fragment = new AlarmsFragment();
        fragment.setSkipNextAnimation(true);
        fragment.setNoTransition(true);
        fragment.setPlaceholderHidden(true);
        addFragments(fragment, AlarmSetupFragment.newInstanceForStation(station));
    }

    public void notifyHost() {
        if (listener != null) {
            listener.onAction();
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super, so notifyHost cannot reach a host the fragment has left.
        listener = null;
        super.onDetach();
    }

    /**
     * Called when the premium state changed; screens that filter by it override this.
     */
    public void onBillingRefresh() {
    }
}
