/*
 * Shared base for the explore list screens. bindView wires the toolbar, swipe container, list
 * padding and an ExploreViewModel built from the load_url argument and getTabType(), then renders
 * each item list the model publishes, with any getHeaderItems() placed first. A screen opened with
 * load_url, or forced through setChildMode, is a child screen: it gets a back arrow and no shop
 * item or extra toolbar menus. Otherwise a shop menu item may be added; its click resets the badge
 * pref and opens the configured action URI, and its badge is attached or cleared through delayed
 * main-thread posts. Reloads go through requestReload, triggered by swipe, the search error
 * button, or checkExpiry when the stored config delay has changed.
 */
package app.explore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.prefs.Prefs;

import app.ads.ExploreBuyConfig;
import app.ads3.CacheManager;
import app.cover.SafeCast;
import app.cover.VariousHelper;
import app.fragments2.BasicModernListFragment;
import app.image.ImageLoader;
import app.feed.items.ListItem;
import app.feed.items.SearchErrorItem;
import app.link.AppUriHandler;
import app.station.ExploreViewModel;
import app.station.ExploreViewModelFactory;
import app.theme.ThemeHelper;

import java.util.ArrayList;

/**
 * Subclasses supply the tab type passed to the view model factory and the title resource used by
 * bindView.
 */
public abstract class ExploreBaseFragment extends BasicModernListFragment {

    /**
     * Host activity as a NavigationListener, or null when it does not implement one; the
     * back-arrow click checks for null.
     */
    private transient NavigationListener navigationListener;

    private transient SwipeRefreshLayout swipeRefresh;
    private transient View loaderView;
    private transient ExploreViewModel viewModel;

    private transient MenuItem shopItem;

    /**
     * Main-looper handler for updateBadge's delayed attach and clear; each post first drops every
     * pending one, so only the latest badge change runs.
     */
    private final Handler badgeHandler;

    /**
     * Acts only when the host implements ActivityBilling: it clears the badge pref and the drawn
     * badge, then passes the stored buy icon's action URI, when present, to AppUriHandler.
     * Returning false leaves the click unconsumed.
     */
    private final transient MenuItem.OnMenuItemClickListener shopClickListener = item -> {

        // Taken before any work, so handleUri receives the moment of the click.
        final long viewMs = System.currentTimeMillis();
        if (getActivity() instanceof ActivityBilling) {

            Prefs prefs = Prefs.getInstance(getActivity());
            prefs.resetPremiumIconBadge();

            clearBadge();

            ExploreBuyConfig.ExploreBuyItem exploreBuyItem = prefs.getExploreBuyIcon();
            if (exploreBuyItem != null && exploreBuyItem.action != null) {
                new AppUriHandler
                        .Builder()
                        .withUri(exploreBuyItem.action)
                        .withActivity(getActivity())
                        .withReferrer("explore_radio_icon")
                        .withPayment(() -> null)
                        .build()
                        .handleUri("none", viewMs);
            }
        }
        return false;
    };

    /**
     * Id 1026 must match the id the shop item gets in addShopMenuItem(). Any exception is swallowed,
     * and then the tag is left set.
     */
    private void clearBadge() {
        try {
            BadgeDrawable badge = (BadgeDrawable) toolbar.getTag(R.id.badge_tag);
            BadgeUtils.detachBadgeDrawable(badge, toolbar, 1026);
            // With the tag emptied, the next updateBadge that sees the pref on builds a fresh
            // badge.
            toolbar.setTag(R.id.badge_tag, null);
        } catch (Exception ignore) {
        }
    }

    @Nullable
    private String getLoadUrl() {
        // Null when there are no arguments or no load_url; the value goes to the view model
        // factory in bindView.
        return getArguments() != null ? getArguments().getString("load_url") : null;
    }

    /**
     * Config delay read at attach. checkExpiry reloads only when the pref differs from it. If the
     * pref was null at attach, this stays null and checkExpiry does nothing until a later attach
     * reads a value.
     */
    private Long cachedExpire = null;

    public abstract int getTabType();

    /**
     * No-op hook for subclasses.
     */
    public void onSearch(@NonNull String searchQuery) {
    }

    /**
     * Returning false keeps bindView from adding the shop item at all.
     */
    public boolean isShopEnabled() {
        return true;
    }

    /**
     * Visible only for non-premium users with a configured buy icon, and only while attached to an
     * activity.
     */
    private boolean shouldShowShopItem() {
        return !isPremiumActive() && getActivity() != null && Prefs.getInstance(getActivity()).hasExploreBuyIcon();
    }

    /**
     * Ignored when the fragment is not added. Swipe and expiry reloads pass notify=false; the
     * error button passes true.
     */
    private void requestReload(boolean notify, String source, @NonNull String eventName) {
        if (isAdded()) {
            viewModel.load(notify, source, eventName, System.currentTimeMillis());
        }
    }

    /**
     * Must be set before the view is bound, because getLayoutId and bindView both read
     * isChildScreen.
     */
    private transient boolean forceChildMode = false;

    public void setChildMode(boolean childMode) {
        forceChildMode = childMode;
    }

    @Override
    public void onTouch(MotionEvent ev) {
    }

    /**
     * Child when forced, or when the arguments carry a load_url, as newBrowseInstance sets.
     */
    public boolean isChildScreen() {
        return forceChildMode || getArguments() != null && getArguments().getString("load_url") != null;
    }

    @Override
    public boolean isAdsEnabled() {
        return true;
    }

    /**
     * Keeps the drawn badge in step with the badge pref, using the toolbar's badge_tag as the
     * record that a badge exists. Pref on and no tag: a red badge showing 1 is stored and attached
     * 250 ms later. Pref off and a tag present: clearBadge runs 250 ms later. Nothing happens
     * before bindView has made the shop item.
     */
    private void updateBadge() {

        if (getActivity() == null || shopItem == null || toolbar == null) return;

        if (Prefs.getInstance(getActivity()).isPremiumIconBadgeOn()) {

            BadgeDrawable badge = (BadgeDrawable) toolbar.getTag(R.id.badge_tag);
            if (badge == null) {

                // 6dp in pixels, truncated; for example, at density 2.625 this is 15.75, which
                // becomes 15.
                int badgePadding = (int) (6 * getResources().getDisplayMetrics().density);

                badge = BadgeDrawable.create(getActivity());
                badge.setBackgroundColor(Color.RED);
                badge.setNumber(1);
                badge.setVisible(true);
                badge.setVerticalOffset(badgePadding);
                badge.setHorizontalOffset(badgePadding);
                badge.setBadgeTextColor(Color.WHITE);

                // The tag is stored before the delayed attach, so a repeat call within the delay
                // does not build a second badge.
                toolbar.setTag(R.id.badge_tag, badge);

                final BadgeDrawable finalBadge = badge;

                // attach later, the toolbar menu view must be laid out first
                badgeHandler.removeCallbacksAndMessages(null);
                badgeHandler.postDelayed(() -> {
                    try {
                        // Uses the shop item's own id, the same one clearBadge detaches with.
                        BadgeUtils.attachBadgeDrawable(finalBadge, toolbar, shopItem.getItemId());
                    } catch (Exception ignore) {
                    }
                }, 250L);
            }
        } else {
            BadgeDrawable badge = (BadgeDrawable) toolbar.getTag(R.id.badge_tag);
            if (badge != null) {

                // Cancels a pending attach, so switching on and then off quickly cannot attach
                // after the clear.
                badgeHandler.removeCallbacksAndMessages(null);
                badgeHandler.postDelayed(this::clearBadge, 250L);
            }
        }
    }

    /**
     * Null by default. A non-empty result is placed ahead of the loaded items and also stops the
     * item observer from calling restoreView.
     */
    public ArrayList<ListItem> getHeaderItems() {
        return null;
    }

    public ExploreBaseFragment() {
        // Bound to the main looper, so badge work always runs on the UI thread.
        badgeHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean isToolbarHidden() {
        return false;
    }

    @Override
    public boolean supportsCast() {
        // Base rule only: cast is hidden on child screens. Subclasses override this outright.
        return !isChildScreen();
    }

    @Override
    public void onSearchEvent(SearchErrorItem errorItem) {
        super.onSearchEvent(errorItem);
        // Reloads with notify=true, tagged as an error-button reload.
        requestReload(true, "error_button", "reload");
    }

    @Override
    public CacheManager getHeader() {
        // Depends on viewModel, which exists only after bindView.
        return viewModel.getItemCache();
    }

    @Override
    public int getLayoutId() {
        // Both layouts must contain toolbar, swipeContainer, recycler, appBar and loader, because
        // bindView uses each of them without a null check.
        return isChildScreen() ? R.layout.fragment_explore_child : R.layout.fragment_explore;
    }

    @Override
    public void scrollToTop() {
        // Scrolls only when the list is away from the top; the app bar is expanded with animation
        // either way.
        if (recyclerView != null && recyclerView.computeVerticalScrollOffset() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }
        if (appBar != null) {
            appBar.setExpanded(true, true);
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean showUpdateItem() {
        return !isChildScreen();
    }

    @Override
    public void onNetworkChanged() {
        super.onNetworkChanged();
        if (toolbar != null) {
            ThemeHelper.applyToolbarStyle(toolbar);
            // The style is applied now and once more 150 ms later on the toolbar's queue.
            toolbar.postDelayed(() -> ThemeHelper.applyToolbarStyle(toolbar), 150L);
        }
    }

    /**
     * Reloads silently (notify=false, source "expire") when the stored config delay differs from
     * the cached one, then caches it, so the same change reloads only once. For example, cached
     * 60000 and pref 120000 gives a reload and a cache of 120000; a second call then does nothing.
     * Returns early when either value is null or there is no context.
     */
    public void checkExpiry(@NonNull String verb) {

        if (cachedExpire == null || getContext() == null) {
            return;
        }

        Prefs prefs =
                Prefs.getInstance(getContext());

        Long configExpire = prefs.getConfigDelayMs();
        if (configExpire == null
                || configExpire.equals(cachedExpire)) {
            return;
        }

        cachedExpire = configExpire;

        requestReload(false, "expire", "reload");
    }

    @Override
    public void onHideHook() {
        super.onHideHook();
        // Each hide also runs the expiry check.
        checkExpiry("onMainFragmentReselect");
    }

    public abstract int getTitleRes();

    /**
     * Removes the loading view that onPurchaseStarted() set on the shop item, and registers the icon
     * listener again.
     */
    @Override
    public void onPurchaseFinished() {
        super.onPurchaseFinished();
        onAttachHook();
        if (shopItem != null) {
            shopItem.setActionView(null);
        }
        ThemeHelper.applyToolbarStyle(toolbar);
    }

    @Nullable
    public String getTitleText() {
        return "";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Null when the host does not implement NavigationListener.
        navigationListener = SafeCast.castOrNull(context, NavigationListener.class);

        // Only the first non-null read sets the baseline. Later attaches keep it, so a change made
        // while detached still triggers checkExpiry.
        if (cachedExpire == null) {
            cachedExpire = Prefs
                    .getInstance(context)
                    .getConfigDelayMs();
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            // Removes the listener added in bindView and onAttachHook. shopItem is null here when
            // no shop item was added.
            ImageLoader.get(getActivity()).removeNoAdsIconListener(shopItem, "explore-onDestroy=" + getClass().getSimpleName());
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared so the back arrow stops calling a detached host.
        navigationListener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (shopItem != null) {
            // Recomputed on each resume, because shouldShowShopItem reads live premium state and
            // prefs.
            shopItem.setVisible(shouldShowShopItem());
            ThemeHelper.applyToolbarStyle(toolbar);
        }

        if (getActivity() instanceof DashBoardActivity) {
            // Expiry is checked only when the dashboard reports this fragment as the current one,
            // so tabs in the background do not reload.
            if (((DashBoardActivity) getActivity()).isCurrentFragment(this)) {
                checkExpiry("onResume");
            }
        }
        if (appBar != null) {
            // Expanded without animation, unlike scrollToTop.
            appBar.setExpanded(true, false);
        }

        // Picks up badge pref changes made while the fragment was paused.
        updateBadge();
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (shopItem != null) {
            // Same recomputation as onResume, applied when visibility changes.
            shopItem.setVisible(shouldShowShopItem());
            ThemeHelper.applyToolbarStyle(toolbar);
        }
    }

    @Override
    public void onPurchaseStarted() {
        super.onPurchaseStarted();

        // Shows a loading view in place of the shop icon while started. onPurchaseFinished() removes it.
        if (shopItem != null) {
            // Inflated against the toolbar for its layout params but not attached to it; the menu
            // item hosts the view.
            View loader = LayoutInflater
                    .from(getActivity())
                    .inflate(R.layout.layout_toolbar_loading_explore_main, getToolbar(), false);

            ThemeHelper.setRippleBackgrounds(loader);
            shopItem.setActionView(loader);
        }

        ThemeHelper.applyToolbarStyle(toolbar);
    }

    @Override
    public void onStartHook() {
        super.onStartHook();
        if (appBar != null) {
            appBar.setExpanded(true, false);
        }
    }

    @Override
    public void applyToolbarTheme() {
        super.applyToolbarTheme();

        // Setting the same adapter again makes the RecyclerView drop and rebind its rows, so they
        // pick up the new theme.
        recyclerView.setAdapter(recyclerView.getAdapter());

        swipeRefresh.setColorSchemeResources(ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_primary_accent));

        // Cast button only where this class allows it and the device supports casting.
        if (supportsCast() && isCastAvailable()) {
            addCastButton();
        }

        refreshToolbarTheme();

        if (toolbar != null) {
            addToolbarMenu(toolbar, false);
        }
    }

    /**
     * Refreshes the adapter status, then, when a shop item exists, reapplies its visibility and
     * tinted icon from prefs and rebuilds its badge 250 ms later.
     */
    public void refreshShopIcon() {
        getAdapter().refreshStatus();

        if (shopItem != null && toolbar != null) {
            shopItem.setVisible(shouldShowShopItem());
            shopItem.setIcon(ThemeHelper.getPrimaryTintedDrawableFor(toolbar.getContext(), Prefs.getInstance(toolbar.getContext()).getExploreBuyIconResource()));
            ThemeHelper.applyToolbarStyle(toolbar);
            toolbar.postDelayed(() -> {
                // clearBadge empties the tag first, so updateBadge creates a new badge rather than
                // keeping the old one.
                clearBadge();
                updateBadge();
            }, 250L);
        }
    }

    @Override
    public void runPendingAction() {
        super.runPendingAction();
        // Same cast check as applyToolbarTheme, repeated after pending actions run.
        if (supportsCast() && isCastAvailable()) {
            addCastButton();
        }
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void bindView(View view, Bundle savedInstanceState) {

        Context context = view.getContext();

        toolbar = view.findViewById(R.id.toolbar);
        swipeRefresh = view.findViewById(R.id.swipeContainer);
        recyclerView = view.findViewById(R.id.recycler);
        appBar = view.findViewById(R.id.appBar);

        loaderView = view.findViewById(R.id.loader);
        // The loader sits below the toolbar; edge-to-edge adds the status bar height. For example,
        // a 56px toolbar and a 24px status bar give a top margin of 80px.
        CoordinatorLayout.LayoutParams fixParams = (CoordinatorLayout.LayoutParams) loaderView.getLayoutParams();

        if (ThemeHelper.isEdgeToEdgeAllowed(view.getContext())) {
            fixParams.topMargin = view.getResources().getDimensionPixelSize(R.dimen.toolbar_real_size) + VariousHelper.getStatusBarHeight(view.getContext());
        } else {
            fixParams.topMargin = view.getResources().getDimensionPixelSize(R.dimen.toolbar_real_size);
        }
        loaderView.setLayoutParams(fixParams);

        ThemeHelper.applyDefaultPressable(toolbar);

        // shadow holds the status bar height used for the list's top offset below.
        boolean isEdge = ThemeHelper.isEdgeToEdgeAllowed(context);
        int shadow = VariousHelper.getStatusBarHeight(context);

        if (isEdge) {
            appBar.setBackgroundColor(ThemeHelper.getToolbarDimmedColor(context));
            ((CoordinatorLayout.LayoutParams) swipeRefresh.getLayoutParams()).setBehavior(null);
            ThemeHelper.applyToolbarStyle(toolbar);
            // On each top-inset change, the app bar is padded by the inset and, for excluded
            // classes, the list's top padding is recomputed from it.
            VariousHelper.addTopInsetListener(view, height -> {
                appBar.setPadding(0, height, 0, 0);
                if (isExcludedFrom(getClass().getName())) {
                    recyclerView.setPadding(recyclerView.getPaddingLeft(), height + getResources().getDimensionPixelSize(R.dimen.toolbar_real_size) + getResources().getDimensionPixelSize(R.dimen.default_list_top_padding), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
                }
            });
        } else {
            appBar.setBackgroundColor(ThemeHelper.getToolbarBgColor(context));
            ThemeHelper.applyToolbarStyle(toolbar);
        }

        if (isExcludedFrom(getClass().getName())) {
            // Excluded classes get status bar + toolbar + list padding edge-to-edge (e.g. 24+56+8
            // = 88px) or only the list padding otherwise. Other classes get status bar + toolbar
            // edge-to-edge, or keep their existing padding.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), isEdge ? shadow + getResources().getDimensionPixelSize(R.dimen.toolbar_real_size) + getResources().getDimensionPixelSize(R.dimen.default_list_top_padding) : getResources().getDimensionPixelSize(R.dimen.default_list_top_padding), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        } else {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), isEdge ? shadow + getResources().getDimensionPixelSize(R.dimen.toolbar_real_size) : recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        }

        // The gesture is disabled at bind time, but the refresh listener stays registered.
        swipeRefresh.setEnabled(false);
        // Swipe reloads use source and event "swipe" with notify=false.
        swipeRefresh.setOnRefreshListener(() -> requestReload(false, "swipe", "swipe"));
        swipeRefresh.setColorSchemeResources(ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_primary_accent));

        // Title order: the load_title argument, then getTitleRes() when non-zero, then
        // getTitleText().
        toolbar.setTitle(
                getArguments() != null && getArguments().getString("load_title") != null ?
                        getArguments().getString("load_title") :
                        getTitleRes() != 0 ?
                                getResources().getString(getTitleRes()) :
                                getTitleText()
        );

        ExploreViewModelFactory factory = new ExploreViewModelFactory(context, getLoadUrl(), getTabType());
        // Scoped to this fragment, so the same model and its source tag survive view recreation.
        viewModel = new ViewModelProvider(this, factory).get(ExploreViewModel.class);

        // A null source tag means the model is new. A new model with no saved state is tagged
        // "create"; every other case is tagged "create_saved_state".
        boolean forceRefresh = viewModel.getSourceTag() == null;

        String source = (savedInstanceState == null && forceRefresh) ? "create" : "create_saved_state";
        viewModel.setSourceTag(source);

        viewModel.getLoading().observe(getViewLifecycleOwner(), loading -> {
        });

        // Each published list stops the refresh spinner, places any header items first and pushes
        // the result to the adapter; the scroll offset and the source tag decide how.
        viewModel.getItems().observe(getViewLifecycleOwner(), exploreItems -> {

            swipeRefresh.setRefreshing(false);
            onLoadFinished(true);

            // Read before the update: a list scrolled away from the top is updated with mode
            // "notify" instead of the source tag.
            int scrollY = recyclerView != null ? recyclerView.computeVerticalScrollOffset() : 0;
            int adapterItemCount = getAdapter().getItemCount();

            // True for a "create" load into an adapter that already has items, or for any "swipe"
            // load; when true, restoreView is skipped.
            boolean notifyDataSetChanged = ("create".equals(viewModel.getSourceTag()) && adapterItemCount > 0) || "swipe".equals(viewModel.getSourceTag());

            ArrayList<ListItem> concat = new ArrayList<>();

            ArrayList<ListItem> header = getHeaderItems();
            if (header != null && !header.isEmpty()) {
                concat.addAll(header);
            }

            concat.addAll(exploreItems);

            // On page 2 the page counter is reset and the adapter is detached, emptied and
            // reattached before the new items go in, so the old rows are dropped rather than
            // merged.
            if (viewModel.getPage() == 2) {
                viewModel.resetPage();
                recyclerView.setAdapter(null);
                getAdapter().clearItems();
                recyclerView.setAdapter(getAdapter());
            }

            getAdapter().updateItems(concat, scrollY > 0 ? "notify" : viewModel.getSourceTag());

            // restoreView runs only with no header, no notify case and a non-empty list.
            if ((header == null || header.isEmpty()) && !notifyDataSetChanged && !exploreItems.isEmpty()) {
                restoreView(null);
            }

            if ("swipe".equals(viewModel.getSourceTag())) {
                // Swipe loads also refresh history.
                refreshHistory(false);
            }

            updateStateView();

            getAdapter().getItemCount();
        });

        hideTitleFromAccessibility();

        // The shop item is added only on non-child screens that this class and canShowShopMenu
        // both allow, and only when a buy icon is configured; its visibility is checked
        // separately.
        if (isShopEnabled() && canShowShopMenu() && !isChildScreen()) {
            if (Prefs.getInstance(context).hasExploreBuyIcon()) {

                Prefs prefs = Prefs.getInstance(context);

                shopItem = addShopMenuItem(context, prefs);
                shopItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shopItem.setVisible(shouldShowShopItem());

                updateBadge();

                // Added here and again in onAttachHook; onDestroyView removes it.
                ImageLoader.get(context).addNoAdsIconListener(shopItem, "explore-bindViews=" + getClass().getSimpleName());

                ThemeHelper.applyToolbarStyle(toolbar);
            }
        }

        if (isChildScreen()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Child screens get the child title style and a tinted back arrow that forwards
                // clicks to the host's NavigationListener.
                toolbar.setTitleTextAppearance(toolbar.getContext(), R.style.ToolbarTitle_Child);
                toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(activity, getNavigationIconRes(), getPrimaryColor()));
                toolbar.setNavigationContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.label_back));
                toolbar.setNavigationOnClickListener(v -> {
                    if (navigationListener != null) {
                        navigationListener.onNavigationIconClick(v);
                    }
                });

                if (!isChildScreen()) {
                    View navigationView = findNavigationView(toolbar);
                    if (navigationView != null) {
                        navigationView.setBackground(null);
                    }
                }
            }
        } else {
            // The search menu is added only for HomeExploreFragment and its subclasses, such as
            // BrowseExploreFragment.
            if (this instanceof HomeExploreFragment) {
                addSearchMenu(toolbar.getMenu());
            }
            addToolbarMenuItem(toolbar);
        }
        ThemeHelper.applyToolbarStyle(toolbar);
    }

    private MenuItem addShopMenuItem(Context context, Prefs prefs) {
        // Order 1 in the toolbar menu. The icon is the stored buy-icon resource tinted with the
        // primary colour, and clicks go to shopClickListener.
        return toolbar.getMenu().add(Menu.NONE, 1026, 1, com.hv.galsarel.translations.R.string.shop_title)
                .setIcon(ThemeHelper.getPrimaryTintedDrawableFor(context, prefs.getExploreBuyIconResource()))
                .setOnMenuItemClickListener(shopClickListener);
    }

    @Override
    public void updateToolbarMenu() {
        super.updateToolbarMenu();
        ThemeHelper.applyToolbarStyle(toolbar);
    }

    @Override
    public void onAttachHook() {
        super.onAttachHook();
        // Re-registers the icon listener only after bindView has created a shop item.
        if (getActivity() != null && shopItem != null) {
            ImageLoader.get(getActivity()).addNoAdsIconListener(shopItem, "explore-onUpdateNoAdsIcon=" + getClass().getSimpleName());
        }
    }
}
