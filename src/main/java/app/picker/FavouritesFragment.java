/*
 * Shows the saved stations whose position is set, ordered by position, in a grid or list through a
 * DashAdapter fed by a CursorLoader, and can also run as a picker that hands the chosen station to
 * an ItemSelectListener instead of playing it. onAttach creates the station repository and recent
 * table: a station change restarts the loader through reloadLoader, and a recent-table change
 * re-reads play history into the shared ItemCache, which the adapter also uses as its ads
 * provider. onCreateView inflates the layout, configures the adapter with filters, click callbacks
 * and ad hooks, lays out the grid through setupLayout and builds the toolbar menu, and
 * onLoadFinished then passes each cursor to the adapter. Later lifecycle callbacks pause and
 * resume ads, keep the sync bus registered between onStart and onStop, and unregister both
 * observers in onDetach.
 */
package app.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bugsnag.android.Severity;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.activities.FavStationsEditor;
import com.hv.galsarel.activities.LoginActivity;
import com.hv.galsarel.activities.PremiumInfoActivity;
import com.hv.galsarel.activities.UserProfileActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.data.providers.DataContentProvider;
import app.search.SearchListFragment;
import com.hv.galsarel.activities.settings.SettingsActivity;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.proto.ActivityThemed;
import com.hv.galsarel.proto.ItemSelectListener;
import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.recycler.NestedRecyclerView;
import com.hv.galsarel.proto.sync.SyncEventBus;
import com.hv.galsarel.proto.sync.SyncManager;
import com.hv.galsarel.proto.sync.SyncResult;
import com.hv.galsarel.proto.views.StationItemView;

import app.ads.ExploreBuyConfig;
import app.cover.SafeCast;
import app.cover.ThreadUtils;
import app.cover.VariousHelper;
import app.dash.AdInserter;
import app.dash.DashAdapter;
import app.dash.FavActionListener;
import app.dash.FavConfig;
import app.dash.SpacingItemDecoration;
import app.dash.StationFilter;
import app.dialog.StationContextMenuFragment;
import app.dialogs.ListChoiceDialog;
import app.eventbus.Subscribe;
import app.explore.ExploreMusicFragment;
import app.explore.HomeExploreFragment;
import app.fragments.BaseFragment;
import app.fragments.FragmentName;
import app.image.ImageLoader;
import app.link.AppUriHandler;
import app.premium.PremiumInfoSliderDialog;
import app.station.ItemCache;
import app.user.UserManager;
import com.hv.galsarel.data.RecentItem;
import com.hv.galsarel.data.RecentTable;
import app.storage.Station;
import app.storage.StationRepository;
import dialog.VolumeKeyDialogFragment;
import logging2.Logger;
import stationlist.NoChangeItemAnimator;
import stationlist.StationMatcher;
import app.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the loader callbacks itself, so the LoaderManager calls onCreateLoader,
 * onLoadFinished and onLoaderReset on this fragment with the cursor over the stations table.
 */
@FragmentName(simpleFragmentName = "Favourites")
public class FavouritesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private transient Station selectedStation = null;
    /**
     * Resets the item animator once a layout switch has run; removeCallbacksAndMessages before
     * each post means only the last switch's reset stays pending.
     */
    private transient Handler mainHandler = new Handler(Looper.getMainLooper());
    private transient ContentObserver favouritesObserver;
    private transient RecentTable recentTable;
    private transient ContentObserver recentObserver;
    private transient StationRepository stationRepository;
    /**
     * Restored from saved state in onCreateView. It picks the child layout, loader id 124 instead
     * of 123, the search menu instead of the shop menu, and turns off cast support.
     */
    private boolean useAsPicker = false;
    /**
     * Makes notifyHost run once: after the first load in normal mode, or in markTransitionDone for
     * the picker subclass, whose load branch returns before reaching the check.
     */
    private boolean firstLoad = true;
    /**
     * Layout type 1, 2 or 3 as read from and written to the favourite layout preference; 3 forces
     * a single column in setupLayout.
     */
    private int layoutMode = 1;

    private transient DashAdapter adapter;

    /**
     * When set, play, long-press, queue and search selections are sent here with a source label
     * instead of being played through DashBoardActivity.
     */
    @Nullable
    protected transient ItemSelectListener actionHandler;

    private transient Toolbar toolbar;
    private transient RecyclerView recyclerView;
    protected transient SwipeRefreshLayout swipeRefresh;

    private transient MenuItem shopMenuItem;
    private transient AppBarLayout appBar;

    @Nullable
    private transient NavigationListener navigationListener;

    /**
     * Set when a scroll to the last item was asked for. Each load-finished callback clears it and
     * scrolls again, so the scroll also lands after the list has been reloaded.
     */
    private boolean scrollToEndPending = false;

    /**
     * These colour fields start at 0 and are refilled from the current theme by applyThemeColors
     * and applyToolbarTheme.
     */
    private transient int primaryColor = 0;
    private transient int primaryAccentColor = 0;
    private transient int playIconBgColor = 0;
    private transient boolean isDarkTheme = false;

    /**
     * Turned on only during a layout-type switch, for 800 ms, so the change of span count
     * animates; the list otherwise runs with no item animator.
     */
    private final transient DefaultItemAnimator itemAnimator =
            new DefaultItemAnimator();

    /**
     * Read the tap time before any other work, because it goes to handleUri as the moment of the
     * tap. The badge preference is reset and the badge removed before the configured buy action
     * opens, and only when the host is an ActivityBilling. The listener returns false, so the tap
     * is not marked as consumed.
     */
    private final transient MenuItem.OnMenuItemClickListener shopClickListener = (item) -> {
        final long tapTime = System.currentTimeMillis();
        if (getActivity() instanceof ActivityBilling) {
            Prefs prefs = Prefs.getInstance(getActivity());
            prefs.resetPremiumIconBadge();
            clearBadge();

            ExploreBuyConfig.ExploreBuyItem buyIcon = prefs.getExploreBuyIcon();
            if (buyIcon != null && buyIcon.action != null) {
                AppUriHandler.Builder uriBuilder = new AppUriHandler.Builder()
                        .withUri(buyIcon.action)
                        .withActivity(getActivity())
                        .withReferrer("explore_radio_icon")
                        .withPayment(() -> null);

                uriBuilder.build().handleUri("none", tapTime);
            }

        }
        return false;
    };

    /**
     * The badge lives in the toolbar tag and is detached from menu item 1026, the shop item added
     * in onCreateView. Any exception is ignored; the tag is cleared only if detaching did not
     * throw.
     */
    private void clearBadge() {
        try {
            BadgeDrawable badge = (BadgeDrawable) toolbar.getTag(R.id.badge_tag);
            BadgeUtils.detachBadgeDrawable(badge, toolbar, 1026);
            toolbar.setTag(R.id.badge_tag, null);
        } catch (Exception e) {
        }
    }

    /**
     * Kept so setupLayout can remove the previous decoration before adding a new one; without
     * that, each layout change would stack another spacing decoration.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private final transient NoChangeItemAnimator headerItemAnimator = new NoChangeItemAnimator();

    /**
     * Set when the recent list changes while this fragment is not on top in DashBoardActivity;
     * onStartHook consumes it and re-checks the adapter's ad holder.
     */
    private boolean pendingRefresh = false;

    public FavouritesFragment() {

    }

    /**
     * Delays badge attach and detach by 250 ms. Clearing its queue first means a quick on-then-off
     * change runs only the last request.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * Shown only to non-premium users with an attached activity and a configured buy icon.
     */
    private boolean shouldShowShopIcon() {
        return !isPremiumActive()
                && getActivity() != null
                && Prefs.getInstance(getActivity()).hasExploreBuyIcon();
    }

    /**
     * Each theme attribute is resolved to a resource id, and the matching colour is updated only
     * when that id is positive; otherwise the previous value, 0 at first, stays.
     */
    private void applyThemeColors(Context context) {
        int primaryTheme = ThemeHelper.getThemeResourceId(context, R.attr.theme_primary);
        int accentTheme = ThemeHelper.getThemeResourceId(context, R.attr.theme_primary_accent);
        int iconBgTheme = ThemeHelper.getThemeResourceId(context, R.attr.theme_play_icon_bg);

        if (primaryTheme > 0) primaryColor = ContextCompat.getColor(context, primaryTheme);
        if (accentTheme > 0) primaryAccentColor = ContextCompat.getColor(context, accentTheme);
        if (iconBgTheme > 0) playIconBgColor = ContextCompat.getColor(context, ThemeHelper.getThemeResourceId(context, R.attr.theme_play_icon_bg));

        // The TypedArray must be recycled after reading the dark-theme flag; a missing attribute
        // reads as false.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.theme_is_dark});
        isDarkTheme = a.getBoolean(0, false);
        a.recycle();
    }

    /**
     * Sets up the grid for a layout type and optional header placeholder. The column count comes
     * from resources and is forced to 1 for type 3. The layout manager is created once and then
     * only gets a new span lookup and span count. The spacing decoration and side padding are
     * rebuilt, and visible rows are refreshed. Returns early with no activity; the adapter and
     * recyclerView must already exist.
     */
    private void setupLayout(int layoutMode, boolean needPlaceholder) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        adapter.setLayoutMode(layoutMode);

        final float space = getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
        int column = getResources().getInteger(R.integer.grid_colum_num);

        if (layoutMode == 3) {
            column = 1;
        }

        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        final FavSpanSizeLookup spanSizeLookup =
                new FavSpanSizeLookup(column, needPlaceholder, adapter);

        if (gridLayoutManager == null) {
            // Predictive item animations are turned off for this grid.
            gridLayoutManager = new GridLayoutManager(activity, column) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            };
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
            gridLayoutManager.setSpanCount(column);
        }

        final boolean isRtl = getResources().getBoolean(R.bool.is_right_to_left_enabled);

        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        // Replaces the spacing decoration with one built for the same columns, header flag,
        // direction and single-column state, so item gaps match the new span count.
        itemDecoration = new SpacingItemDecoration((int) space, column, needPlaceholder, isRtl, layoutMode == 3);
        recyclerView.addItemDecoration(itemDecoration);

        final int listPadding = (int) space;
        // Side padding uses the item spacing. With 8 px spacing in left-to-right mode, types 1 and
        // 2 get left 8 and right 0, type 3 gets 0 on both sides. In right-to-left mode the left
        // padding is 0 and the right padding is 8 whatever the type. The bottom padding is the
        // default list bottom margin.
        recyclerView.setPadding(
                layoutMode == 3 ? 0 : (isRtl ? 0 : listPadding),
                0,
                (!isRtl ? 0 : listPadding),
                getResources().getDimensionPixelSize(R.dimen.default_list_bottom_margin)
        );

        // Starts at 1 when a header placeholder sits at position 0, so the header is not rebound.
        adapter.notifyItemRangeChanged(needPlaceholder ? 1 : 0, adapter.getItemCount());
        adapter.applyCardMargins(recyclerView.findViewHolderForAdapterPosition(0));
        bindVisibleHolders();

        gridLayoutManager.requestLayout();
    }

    /**
     * Row margins are applied only when there are no cards, and then to the holders at positions 0
     * and 1. A position with no holder on screen yields null from
     * findViewHolderForAdapterPosition.
     */
    private void bindVisibleHolders() {
        if (adapter == null || recyclerView == null) {
            return;
        }
        if (adapter.countCards() == 0) {
            adapter.applyRowMargins(recyclerView.findViewHolderForAdapterPosition(0), recyclerView);
            adapter.applyRowMargins(recyclerView.findViewHolderForAdapterPosition(1), recyclerView);
        }
    }

    /**
     * Attached by ThemeHelper to toggle the toolbar shadow with scrolling; kept so it can be
     * removed before a new one is attached.
     */
    private transient RecyclerView.OnScrollListener scrollListener;

    /**
     * Span size per position. countCards is read on every call, so the sizes follow the adapter's
     * current content without a new lookup.
     */
    private static class FavSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final int spanCount;
        private final boolean headerFirst;
        private final DashAdapter listAdapter;

        FavSpanSizeLookup(int spanCount, boolean needPlaceholder, DashAdapter adapter) {
            this.spanCount = spanCount;
            this.headerFirst = needPlaceholder;
            this.listAdapter = adapter;
        }

        @Override
        public int getSpanSize(int position) {
            // Traced with 3 columns: with content, position 0 spans 3 and every other position
            // spans 1, with or without a header. With a header and no content, positions 0 and 1
            // span 3 and later positions span 1. With neither, every position spans 3.
            final boolean hasContent = listAdapter.countCards() > 0;

            if (headerFirst) {
                if (hasContent) {
                    return position == 0 ? spanCount : 1;
                } else {
                    return position > 1 ? 1 : spanCount;
                }
            } else {
                if (hasContent) {
                    return position == 0 ? spanCount : 1;
                } else {
                    return spanCount;
                }
            }
        }
    }

    /**
     * The badge is created once and kept in the toolbar tag; an existing tag blocks a second
     * badge. Attaching is delayed 250 ms to give the menu item's view time to exist. The red badge
     * shows the number 1, offset by 6 dp, which is 12 px at density 2.0.
     */
    private void updateBadge() {
        if (getActivity() == null || shopMenuItem == null || toolbar == null) return;

        Prefs prefs = Prefs.getInstance(getActivity());
        if (prefs.isPremiumIconBadgeOn()) {
            BadgeDrawable badge = (BadgeDrawable) toolbar.getTag(R.id.badge_tag);

            if (badge == null) {
                int badgePadding = (int) (6 * getResources().getDisplayMetrics().density);

                final BadgeDrawable newBadge = BadgeDrawable.create(getActivity());
                newBadge.setBackgroundColor(Color.RED);
                newBadge.setNumber(1);
                newBadge.setVisible(true);
                newBadge.setVerticalOffset(badgePadding);
                newBadge.setHorizontalOffset(badgePadding);
                newBadge.setBadgeTextColor(Color.WHITE);

                toolbar.setTag(R.id.badge_tag, newBadge);

                delayHandler.removeCallbacksAndMessages(null);
                delayHandler.postDelayed(() -> {
                    try {
                        BadgeUtils.attachBadgeDrawable(newBadge, toolbar, shopMenuItem.getItemId());
                    } catch (Exception ex) {
                    }
                }, 250);
            }
        } else {
            // Preference is off: a badge that is still in the tag is removed 250 ms later through
            // clearBadge, replacing any attach still waiting on delayHandler.
            BadgeDrawable badge = (BadgeDrawable) toolbar.getTag(R.id.badge_tag);

            if (badge != null) {
                delayHandler.removeCallbacksAndMessages(null);
                delayHandler.postDelayed(() -> {
                    clearBadge();
                }, 250);
            }
        }
    }

    /**
     * A null animator is passed while the list is hidden.
     */
    private void refreshHeaderItemAnimator(String hint) {
        // The hint is passed through to the adapter with the animator.
        if (recyclerView != null) {
            adapter.setHeaderItemAnimator(recyclerView.isShown() ? headerItemAnimator : null /* recyclerView is hidden */, hint);
        }
    }

    /**
     * Removes the old listener first, so only one scroll listener drives the toolbar shadow after
     * each rebuild.
     */
    private void updateScrollListener() {
        if (recyclerView != null) {
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            scrollListener = ThemeHelper.attachScrollVisibility(recyclerView, rootView.findViewById(R.id.toolbar_shadow));
        }
    }

    /**
     * Runs on the main thread, because it can be reached from lifecycle and visibility callbacks.
     * The toolbar style is reapplied even when the shop item or toolbar is missing.
     */
    private void updateMenuItems() {
        ThreadUtils.runOnMainThread(() -> {
            if (shopMenuItem != null && toolbar != null) {
                // Visibility and icon are recomputed every time, so a change in premium state or
                // buy-icon config shows up on the next resume or visibility change.
                shopMenuItem.setVisible(shouldShowShopIcon());
                shopMenuItem.setIcon(ThemeHelper.getPrimaryTintedDrawableFor(toolbar.getContext(), Prefs.getInstance(toolbar.getContext()).getExploreBuyIconResource()));

                ThemeHelper.applyToolbarStyle(toolbar);

                // wait menu to update
                toolbar.postDelayed(this::updateBadge, 250);
            }
            ThemeHelper.applyToolbarStyle(toolbar);
        });
    }

    /**
     * Clears both view pools so holders inflated with the old theme are not recycled into the list
     * after a theme change.
     */
    @Override
    public void refreshToolbarTheme() {
        super.refreshToolbarTheme();
        if (adapter != null) {
            adapter.getSharedPool().clear();
            adapter.getViewPool().clear();
        }
    }

    @Override
    public void onBeforeToolbarSetup() {
        scrollToTop();
    }

    /**
     * Loader id 124 in picker mode and 123 otherwise. An existing loader is restarted so it
     * queries again; a missing one is created. Skipped when the fragment is not added, as the
     * station observer can fire at any time.
     */
    public void reloadLoader() {
        if (!isAdded()) {
            return;
        }

        if (getLoaderManager().getLoader(isPickerMode() ? 124 : 123) != null) {
            getLoaderManager().restartLoader(isPickerMode() ? 124 : 123, null, this);
        } else {
            getLoaderManager().initLoader(isPickerMode() ? 124 : 123, null, this);
        }
    }

    public boolean isPickerMode() {
        return useAsPicker;
    }

    /**
     * Asks the adapter to refresh playing state, with the label passed to refreshPlaying.
     */
    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.refreshPlaying("notifyDataSetChanged");
        }
    }

    /**
     * Drops the adapter's ads and re-evaluates the toolbar menu items, for example after the
     * premium state has changed.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.removeAds();
        }
        updateMenuItems();
    }

    /**
     * Handles a finished load in one of four ways: a closed cursor, no rows, rows in the picker
     * subclass, or rows in normal mode. After a load the item animator is set to null and any
     * pending scroll to the end is replayed on the list's next frame.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (data != null && data.isClosed()) {
            // bug, why cursor is closed
            adapter.changeCursor(null);
            onListEmptyChanged(false);
            reloadLoader();
            return;
        }

        if (data == null || data.getCount() <= 0) {
            // Null or empty result: the adapter takes the cursor and, once it has applied it, the
            // empty-state rows get their margins and the header animator is refreshed.
            adapter.changeCursor(data, () -> recyclerView.post(() -> {
                if (recyclerView != null) {
                    bindVisibleHolders();
                    refreshHeaderItemAnimator("onLoadFinished 3");
                    recyclerView.setItemAnimator(null);
                    if (scrollToEndPending) {
                        scrollToEndPending = false;
                        scrollToEnd();
                    }
                }
            }));
            onListEmptyChanged(false);
        } else {
            // Picker subclass with rows: the cursor is swapped in and the full rebind waits 300
            // ms. Returning here skips the firstLoad check below; markTransitionDone covers that
            // case for the picker.
            if (this instanceof FavoritesPickerFragment) {
                adapter.replaceCursor(data);
                recyclerView.postDelayed(() -> {
                    if (recyclerView != null && isAdded()) {
                        adapter.notifyDataSetChanged();
                        refreshHeaderItemAnimator("onLoadFinished 1");
                        recyclerView.setItemAnimator(null);
                        if (scrollToEndPending) {
                            scrollToEndPending = false;
                            scrollToEnd();
                        }
                    }
                }, 300);
                return;
            } else {
                // Normal mode with rows: a zero-distance onScrolled call lets the scroll listener
                // recompute the toolbar shadow for the new content.
                adapter.changeCursor(data, () -> recyclerView.post(() -> {
                    if (recyclerView != null) {
                        if (scrollListener != null)
                            scrollListener.onScrolled(recyclerView, 0, 0);
                        refreshHeaderItemAnimator("onLoadFinished 2");
                        recyclerView.setItemAnimator(null);
                        if (scrollToEndPending) {
                            scrollToEndPending = false;
                            scrollToEnd();
                        }
                    }
                }));
            }
            onListEmptyChanged(true);
        }

        if (firstLoad) {
            firstLoad = false;
            notifyHost();
        }
    }

    /**
     * The loader's cursor is going away, so the adapter drops it and the empty-state hook runs.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.changeCursor(null);
        onListEmptyChanged(false);
    }

    /**
     * Empty hook for subclasses, called from the load and reset callbacks.
     */
    @SuppressWarnings("EmptyMethod")
    public void onListEmptyChanged(boolean isListEmpty) {
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Clears the sync listener so sync completion does not reach a paused fragment, and pauses
     * ads; onResume sets both back.
     */
    @Override
    public void onPause() {
        if (getActivity() != null) {
            SyncManager.getInstance(getActivity()).setListener(null);
        }

        if (adapter != null) {
            adapter.pauseAds();
        }

        super.onPause();
    }

    /**
     * Brings the screen up to date on return: menu items and badge, sync spinner, header
     * visibility from preferences, ads and an expanded app bar. swipeRefresh and the adapter are
     * used inside the activity check without a null check, so onCreateView must have run first.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateMenuItems();

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
        }

        if (getActivity() != null) {
            SyncManager syncManager = SyncManager.getInstance(getActivity());
            // When the sync manager reports state 1, the spinner is stopped here, because no sync
            // callback may come.
            if (syncManager.getState() == 1) {
                swipeRefresh.setRefreshing(false);
            }
            syncManager.setListener(() -> {
                if (!isAdded()) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
            });

            // Any non-zero stories-in-favourites setting needs a header placeholder. Layout and
            // scroll listener are rebuilt only when setHeaderVisible reports a change, because the
            // header shifts every position by one.
            final boolean needPlaceholder = Prefs.getInstance(swipeRefresh.getContext()).getStoriesInFav() != 0;
            if (adapter.setHeaderVisible(needPlaceholder, recyclerView)) {
                setupLayout(adapter.getLayoutMode(), needPlaceholder);
                updateScrollListener();
            }
            adapter.notifyHeaderChanged();
        }
        if (adapter != null) {
            adapter.resumeAds();
        }
        if (appBar != null) {
            appBar.setExpanded(true, false);
        }

        updateBadge();
    }

    /**
     * Refreshes the adapter's header when the base fragment reports it is ready.
     */
    @Override
    public void onReadyHook() {
        super.onReadyHook();
        if (adapter != null) {
            adapter.refreshHeader();
        }
    }

    /**
     * For the picker subclass, refreshes playing marks after the enter transition and makes the
     * one-time notifyHost call that its load branch skips.
     */
    @Override
    public void markTransitionDone() {
        super.markTransitionDone();
        if (this instanceof FavoritesPickerFragment) {
            adapter.refreshPlaying("onEnterAnimationFinish");
            if (firstLoad) {
                firstLoad = false;
                notifyHost();
            }
        }
    }

    /**
     * initLoader reuses a loader that already exists for this id, so a recreated view gets the
     * last cursor without a new query.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(isPickerMode() ? 124 : 123, null, this);

        applyThemeColors(getActivity());
    }

    /**
     * Request 1114 with RESULT_OK scrolls to the end at once and marks the scroll as pending, so
     * it is repeated once the reloaded list arrives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 1114) {
            scrollToEnd();
            scrollToEndPending = true;
        }
    }

    /**
     * Creates the per-attach data sources, which onDetach releases. A station change reloads the
     * loader. The recent table is queried newest first, once now and again on each change of the
     * recent URI, with the same callback. Theme colours are also resolved from the new context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        stationRepository = new StationRepository();
        stationRepository.setContext(context);

        recentTable = new RecentTable();
        recentTable.setContext(context);

        navigationListener = SafeCast.castOrNull(context, NavigationListener.class);

        favouritesObserver = stationRepository.registerObserver(this::reloadLoader);

        // Each result cursor is read fully and closed here. Rows that cannot be turned into a
        // RecentItem are skipped, and a null cursor leaves the recent list empty.
        ContentTable.CursorResultListener selectCallback = (cursor) -> {
            ArrayList<RecentItem> buffer = new ArrayList<>();

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        RecentItem entry = BaseEntry.fromCursor(cursor, RecentItem.class);
                        if (entry != null) {
                            buffer.add(entry);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // The cache is updated even when the fragment is no longer added; only the adapter
            // refresh is skipped then.
            stationsList.setRecentItems(buffer);
            if (isAdded() && recyclerView != null) {
                recyclerView.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    adapter.refreshPlaying("recent-update");
                    adapter.hasAdHolder();

                    if (getActivity() instanceof DashBoardActivity) {
                        // Records whether this fragment was hidden behind another one when the
                        // update arrived, so onStartHook can redo the ad-holder check later.
                        pendingRefresh = !((DashBoardActivity) getActivity()).isFragmentOnTop(this);
                    }
                });
            }
        };

        recentTable.selectAsyncThread(null, null, "play_date DESC", selectCallback);
        recentObserver = recentTable.registerObserverOnUri(DataContentProvider.getContentUri(DataContentProvider.RECENT),
                () -> {
                    if (recentTable != null) {
                        recentTable.selectAsyncThread(null, null, "play_date DESC", selectCallback);
                    }
                });

        applyThemeColors(context);
    }

    /**
     * The id is not read: both loader ids query the stations URI for rows whose position is not
     * null, in ascending position order.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), DataContentProvider.getContentUri(DataContentProvider.STATIONS), null,
                "position NOT NULL ", null, "position ASC");
    }

    /**
     * Builds the view, the adapter and the toolbar. The picker flag is restored only when there is
     * saved state, defaulting to whether this is the picker subclass. When the preference asks for
     * a list restart, a new adapter is created; otherwise an adapter kept from an earlier view is
     * reused.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            useAsPicker = savedInstanceState.getBoolean("useAsPicker", this instanceof FavoritesPickerFragment);
        }

        rootView = inflater.inflate(useAsPicker ? R.layout.fragment_dash_board_fragment_child : R.layout.fragment_dash_board_fragment, container, false);

        toolbar = rootView.findViewById(R.id.toolbar);
        recyclerView = rootView.findViewById(R.id.recycler);
        swipeRefresh = rootView.findViewById(R.id.swipeContainer);
        appBar = rootView.findViewById(R.id.appBar);

        // In edge-to-edge mode the swipe container loses its coordinator behaviour and the app bar
        // gets a top padding equal to the system top inset.
        if (ThemeHelper.isEdgeToEdgeAllowed(rootView.getContext())) {
            CoordinatorLayout.LayoutParams swipeRefreshLp = (CoordinatorLayout.LayoutParams) swipeRefresh.getLayoutParams();
            swipeRefreshLp.setBehavior(null);

            ThemeHelper.applyToolbarStyle(toolbar);
            appBar.setBackgroundColor(ThemeHelper.getToolbarDimmedColor(appBar.getContext()));

            VariousHelper.addTopInsetListener(rootView, top -> {
                appBar.setPadding(appBar.getPaddingLeft(), top, appBar.getPaddingRight(), appBar.getPaddingBottom());
            });
        } else {
            ThemeHelper.applyToolbarStyle(toolbar);
        }

        // The swipe gesture is disabled, but the spinner colour, its saved refreshing state and
        // the refresh listener are still set.
        swipeRefresh.setEnabled(false);

        swipeRefresh.setColorSchemeResources(ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_primary_accent));
        swipeRefresh.setRefreshing((savedInstanceState != null && savedInstanceState.getBoolean("isRefreshing", false)));


        swipeRefresh.setOnRefreshListener(() -> {
            if (getActivity() instanceof DashBoardActivity) {
                ((DashBoardActivity) getActivity()).refreshData("swipe_refresh");
            }
            // Re-reads the recent table through loaderCallback, which updates the cache without
            // recording pendingRefresh.
            recentTable.selectAsyncThread(null, null, "play_date DESC", loaderCallback);
        });

        // The recent-items cache marks a station as playing only while the fragment is added to a
        // DashBoardActivity that reports it playing; it treats no URI as a favourite.
        stationsList.setPlayingChecker(new StationMatcher() {
            @Override
            public boolean isFavoriteStationUri(String uri) {
                return false;
            }

            @Override
            public boolean isPlayingStation(Station station) {
                return isAdded() && getActivity() instanceof DashBoardActivity && ((DashBoardActivity) getActivity()).isStationPlaying(station);
            }
        });

        final Prefs prefs = Prefs.getInstance(container.getContext());

        if (prefs.isListRestart()) {
            adapter = new DashAdapter();
        } else {
            if (adapter == null) {
                adapter = new DashAdapter();
            }
        }

        // The filter matches the station DashBoardActivity reports as playing.
        adapter.configure(new StationFilter() {
            @Override
            public boolean matches(Station station) {
                return getActivity() instanceof DashBoardActivity
                        && ((DashBoardActivity) getActivity()).isStationPlaying(station);
            }
        }, new FavConfig() {
            @Override
            public boolean isLoggedIn() {
                return isDarkTheme;
            }

            @Override
            public int getLayoutMode() {
                return primaryColor;
            }

            @Override
            public int getAccentColor() {
                return ThemeHelper.getThemeAttrColor(container.getContext(), R.attr.theme_primary);
            }
        }, new FavActionListener() {
            // A tap goes to actionHandler when it is set. Otherwise the station plays through
            // DashBoardActivity and the queue is replaced with the adapter's cards; a null station
            // is only logged.
            @Override
            public void onPlayClick(View view, Station station) {
                if (station != null) {
                    if (actionHandler != null) {
                        actionHandler.onItemSelected(station, "fav");
                    } else if (getActivity() instanceof DashBoardActivity) {
                        ((DashBoardActivity) getActivity()).playStation(station, "fav");
                        getQueueManager().setQueue(adapter.getCardItems(), false);
                    }
                } else {
                    Logger.logError(new Exception("RecyclerListAdapter OnClick item is null"), Severity.WARNING);
                }
            }

            // Same routing with a different source label; here the queue is filled from the
            // recent-items cache instead of the cards.
            @Override
            public void onPlayLongClick(View view, Station station) {
                if (station != null) {
                    if (actionHandler != null) {
                        actionHandler.onItemSelected(station, "stories_favorites");
                    } else if (getActivity() instanceof DashBoardActivity) {
                        ((DashBoardActivity) getActivity()).playStation(station, "stories_favorites");
                        getQueueManager().setQueue(stationsList.getRecentItems(), false);
                    }
                } else {
                    Logger.logError(new Exception("RecyclerListAdapter OnClick item is null"), Severity.WARNING);
                }
            }

            @Override
            public void onShopOpen() {
                if (getActivity() instanceof DashBoardActivity) {
                    ((DashBoardActivity) getActivity()).openTabById(7);
                }
            }

            // Opens one of two tabs according to the stories-in-favourites setting, 2 or 1; a
            // value of 0 does nothing.
            @Override
            public void onRefresh() {
                if (getActivity() instanceof DashBoardActivity) {
                    if (prefs.getStoriesInFav() == 2) {
                        ((DashBoardActivity) getActivity()).openTabById(13);
                    } else if (prefs.getStoriesInFav() == 1) {
                        ((DashBoardActivity) getActivity()).openTabById(14);
                    }
                }
            }

            @Override
            public void onOptionsClick(View view, Station station) {
                if (getActivity() != null && isAdded()) {
                    FavStationsEditor.start(getActivity());
                }
            }

            // Opens the configured buy action when there is one, otherwise the premium info
            // screen.
            @Override
            public void onEdit() {
                long tapTime = System.currentTimeMillis();
                ExploreBuyConfig.ExploreBuyItem buyIcon = prefs.getExploreBuyIcon();
                if (buyIcon != null && buyIcon.action != null) {
                    AppUriHandler.Builder uriBuilder = new AppUriHandler.Builder()
                            .withUri(buyIcon.action)
                            .withActivity(getActivity())
                            .withReferrer("fav_circles")
                            .withPayment(() -> null);

                    uriBuilder.build().handleUri("none", tapTime);
                } else {
                    startActivity(new Intent(getActivity(), PremiumInfoActivity.class));
                }
            }

            // In picker mode a new explore fragment is pushed that reports selections to the same
            // actionHandler; otherwise the user goes to the profile screen when logged in, or to
            // login.
            @Override
            public void onDone() {
                if (getActivity() instanceof DashBoardActivity) {
                    DashBoardActivity dashActivity = (DashBoardActivity) getActivity();

                    if (isPickerMode()) {
                        HomeExploreFragment fragment = HomeExploreFragment.newInstance();
                        fragment.setListener(actionHandler);
                        dashActivity.addFragment(FavouritesFragment.this, fragment);
                    } else {
                        if (UserManager.getInstance().loadUserData(getActivity()).isLoggedIn()) {
                            UserProfileActivity.start(getActivity());
                        } else {
                            LoginActivity.Launcher.start(getActivity(), false);
                        }
                    }
                }
            }

            @Override
            public void onDragStart(View itemView, Station card) {
                StationContextMenuFragment.showMenu(FavouritesFragment.this, card, "ctx_menu", "ctx-request-key");
            }

            @Override
            public void onDragEnd(View itemView, Station card) {
                if (card != null) {
                    if (actionHandler != null) {
                        actionHandler.onItemSelected(card, "queue_fav");
                    } else if (getActivity() instanceof DashBoardActivity) {
                        ((DashBoardActivity) getActivity()).playStation(card, "queue_fav");
                    }
                } else {
                    Logger.logError(new Exception("RecyclerListAdapter OnClick item is null"), Severity.WARNING);
                }
            }
        }, card -> {
            if (getActivity() instanceof ActivityThemed && isAdded() && ((ActivityThemed) getActivity()).isActive()) {
                StationContextMenuFragment.showMenu(this, card, "ctx_menu", "ctx-request-key");
                getQueueManager().setQueue(adapter.getCardItems(), true);
            }
        }, prefs.getStoriesInFav() != 0
                , new AdInserter(getActivity())
                , () -> prefs.isAdsInitDone() && !isPremiumActive()
                , prefs::getFavoriteAdsConfig
                , () -> {
            if (getActivity() instanceof DashBoardActivity) {
                if (getBillingManager() != null && getBillingManager().isReady()) {
                    ((DashBoardActivity) getActivity()).startPurchase("fav_ad_placeholder", System.currentTimeMillis());
                } else {
                    ((DashBoardActivity) getActivity()).showBillingUnavailable(false);
                }
            }
        }, container.getContext(), getQueueManager());

        // Handles the adapter's header actions by view id: sort, layout, edit, user, search,
        // music, premium, settings and no-ads.
        adapter.setAdListener(action -> {
            if (action == R.id.fav_action_sort) {
                ListChoiceDialog.Builder favListDialogBuilder = new ListChoiceDialog.Builder()
                        .setTitleRes(com.hv.galsarel.translations.R.string.fav_sort_label)
                        .setItems(new String[]{
                                getResources().getString(com.hv.galsarel.translations.R.string.fav_sort_order_own),
                                getResources().getString(com.hv.galsarel.translations.R.string.fav_sort_order_az),
                                getResources().getString(com.hv.galsarel.translations.R.string.fav_sort_order_za)
                        })
                        .setSelected(Prefs.getInstance(recyclerView.getContext()).getFavSortOrder() - 1)
                        .setRequestKey("sort-dialog-key")
                        .setResultKey("sort-dialog-result-key");

                favListDialogBuilder.show(getParentFragmentManager(), "fav_sort");
            } else if (action == R.id.fav_action_layout) {
                // Layout switches are ignored while there are no cards. The type cycles 1 to 2 to
                // 3 and back to 1, and any other stored value restarts at 1.
                if (adapter.countCards() != 0) {

                    final int currentLayoutType = prefs.getFavLayoutType();
                    final int newLayoutType;
                    switch (prefs.getFavLayoutType()) {
                        case 1:
                            newLayoutType = 2;
                            break;
                        case 2:
                            newLayoutType = 3;
                            break;
                        default:
                            newLayoutType = 1;
                            break;
                    }
                    layoutMode = newLayoutType;
                    // The item animator is on for 800 ms so the span change animates, then off
                    // again, as during normal loads.
                    recyclerView.setItemAnimator(itemAnimator);
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(() -> {
                        recyclerView.setItemAnimator(null);
                    }, 800);

                    if (getActivity() != null) {
                        setupLayout(layoutMode, prefs.getStoriesInFav() != 0);
                        prefs.setFavLayoutType(layoutMode);
                    }
                }
            } else if (action == R.id.fav_action_edit) {
                if (isAdded() && getActivity() != null) {
                    FavStationsEditor.start(getActivity());
                }
            } else if (action == R.id.fav_action_user) {
                if (isAdded() && getActivity() != null) {
                    if (UserManager.getInstance().loadUserData(getActivity()).isLoggedIn()) {
                        UserProfileActivity.start(getActivity());
                    } else {
                        LoginActivity.Launcher.start(getActivity(), false);
                    }
                }
            } else if (action == R.id.fav_action_search) {
                if (isAdded() && getActivity() instanceof DashBoardActivity) {
                    ((DashBoardActivity) getActivity()).openSearch(null);
                }
            } else if (action == R.id.fav_action_music) {
                if (isAdded()) {
                    addFragment(ExploreMusicFragment.newInstance());
                }
            } else if (action == R.id.fav_action_premium) {
                // Shows a loading view on the shop item and starts the purchase with the tap time;
                // the shop item is used without a null check here.
                if (isAdded() && getActivity() instanceof ActivityBilling) {
                    final long nativePtr = System.currentTimeMillis();
                    shopMenuItem.setActionView(R.layout.layout_toolbar_loading_explore_main);
                    ((ActivityBilling) getActivity()).startPurchase("fav_badge", nativePtr);
                }
            } else if (action == R.id.fav_action_settings) {
                if (isAdded() && getActivity() instanceof DashBoardActivity) {
                    SettingsActivity.launch(getActivity());
                }
            } else if (action == R.id.fav_action_no_ads) {
                PremiumInfoSliderDialog.showSliderFragmentNoSubtitle(FavouritesFragment.this, 0, false);
            }
        });


        // In disabled mode the nested recycler stops nested scrolling; it is turned back on when
        // disabled mode ends.
        adapter.setItemsListener(disabledMode -> {
            if (recyclerView instanceof NestedRecyclerView) {
                ((NestedRecyclerView) recyclerView).setUseNestedScrollingFeature(!disabledMode);
            }
        });

        // Returns an anchored adaptive banner size for the screen width in dp. On tablets the side
        // margins are subtracted first. For example, 1080 px with 48 px margins at density 2.75
        // gives (1080 − 96) / 2.75 = 357.8, cast to 357. Returns null without an activity or on
        // any exception.
        adapter.setAdSizeProvider(() -> {
            try {
                Activity activity = getActivity();
                if (activity != null) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);

                    float density = outMetrics.density;
                    float adWidthPixels = outMetrics.widthPixels;

                    if (VariousHelper.isTablet(getActivity())) {
                        final int margins = getResources().getDimensionPixelSize(R.dimen.side_margins);
                        adWidthPixels = (outMetrics.widthPixels - margins * 2);
                    }

                    int adWidth = (int) (adWidthPixels / density);
                    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
                }
            } catch (Exception ignored) {

            }
            return null;
        });
        // The recent-items cache also serves as the adapter's ads provider.
        adapter.setAdsProvider(stationsList);
        adapter.setCompact(!(this instanceof FavoritesPickerFragment));
        adapter.setSortMode(prefs.getFavSortOrder(), false);
        // PREVENT_WHEN_EMPTY holds back saved scroll state until the adapter has items, so an
        // empty first bind does not use up the restored position.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
        adapter.setRecyclerView(recyclerView);

        updateScrollListener();

        ThemeHelper.applyWithCallback(toolbar, null);

        // The stored layout type is used directly for the first layout; header actions later move
        // it through 1, 2 and 3.
        final int layoutType = prefs.getFavLayoutType();
        layoutMode = layoutType;

        setupLayout(layoutType, prefs.getStoriesInFav() != 0);

        registerForContextMenu(recyclerView);

        recyclerView.setAdapter(adapter);
        // The list uses the adapter's shared pool, which refreshToolbarTheme clears when the theme
        // changes.
        recyclerView.setRecycledViewPool(adapter.getSharedPool());
        recyclerView.setItemAnimator(null);
        recyclerView.setNestedScrollingEnabled(true);

        toolbar.setTitle(isPickerMode() ? com.hv.galsarel.translations.R.string.favorites_select_or_search : com.hv.galsarel.translations.R.string.favorites_title);
        if (isPickerMode()) {
            toolbar.setNavigationIcon(ThemeHelper.getPrimaryTintedDrawable(getActivity(), getNavigationIconRes()));
            toolbar.setNavigationContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.label_back));
            toolbar.setNavigationOnClickListener(v -> {
                if (navigationListener != null) {
                    navigationListener.onNavigationIconClick(v);
                }
            });
        }

        // The picker shows a search item with id 1025, which onToolbarItemSelected re-tints.
        // Search results go to the same actionHandler as list taps.
        if (isPickerMode()) {
            toolbar.getMenu().add(0,
                    1025,
                    0,
                    com.hv.galsarel.translations.R.string.label_search
            ).setIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), R.drawable.ic_search_white_24dp, ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_primary)))
                    .setOnMenuItemClickListener(item -> {
                        SearchListFragment fragment = SearchListFragment.newInstance(null);
                        fragment.setListener((station, metadata) -> {
                            if (actionHandler != null) {
                                actionHandler.onItemSelected(station, metadata);
                            }
                        });
                        fragment.setTargetFragment(this, 1);
                        addFragment(fragment);
                        return false;
                    }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            // The shop item gets id 1026, the id clearBadge detaches from. Its visibility is set
            // first from premium state and then replaced by shouldShowShopIcon, which also needs a
            // buy icon.
            if (canShowShopMenu()) {
                shopMenuItem = toolbar.getMenu().add(Menu.NONE, 1026, 1, com.hv.galsarel.translations.R.string.shop_title)
                        .setIcon(ThemeHelper.getPrimaryTintedDrawableFor(toolbar.getContext(), prefs.getExploreBuyIconResource()))
                        .setVisible(!isPremiumActive())
                        .setOnMenuItemClickListener(shopClickListener);
                shopMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                shopMenuItem.setVisible(shouldShowShopIcon());
                updateBadge();
                ImageLoader.get(toolbar.getContext()).addNoAdsIconListener(shopMenuItem, "dash");
            }
            addToolbarMenuItem(toolbar);
        }

        // Context-menu results are delivered under the same request key that onDestroyView clears.
        StationContextMenuFragment.setFragmentResultListener(this, (item, pos, metadata) -> {
            if (getActivity() instanceof DashBoardActivity) {
                ((DashBoardActivity) getActivity()).handleBottomContextAction(item, pos, metadata);
            }
        }, "ctx-request-key");

        // Maps the chosen index back to a sort order: 0 to 1, 1 to 2, 2 to 3, and any other value
        // to 1. It saves the order, re-sorts the adapter, and notifies a change on the station
        // repository.
        VolumeKeyDialogFragment.showFragmentFromFragment(this, "sort-dialog-key", (requestKey, result) -> {
            if (result.containsKey("sort-dialog-result-key")) {
                final int opt = result.getInt("sort-dialog-result-key", 0);
                int sort;
                switch (opt) {
                    case 1:
                        sort = 2;
                        break;
                    case 2:
                        sort = 3;
                        break;
                    default:
                        sort = 1;
                        break;
                }

                prefs.setFavSortOrder(sort);
                adapter.setSortMode(sort, true);
                stationRepository.selfNotifyChange(null);
            }
        });

        // Queue behaviour is saved only for results 0 and 1; any other value leaves the preference
        // unchanged, but the queue manager is still told to re-read preferences.
        VolumeKeyDialogFragment.showFragmentFromFragment(this, "qpd_request", (requestKey, result) -> {
            if (result.containsKey("qpd_result")) {
                final int queue = result.getInt("qpd_result", 0);
                switch (queue) {
                    case 0:
                        prefs.setQueueBehaviour(0);
                        break;
                    case 1:
                        prefs.setQueueBehaviour(1);
                        break;
                }

                getQueueManager().onPrefsChanged();
            }
        });

        ThemeHelper.applyToolbarStyle(toolbar);
        // onViewReady is called once the view, adapter and toolbar are set up, just before the
        // view is returned.
        onViewReady();
        return rootView;
    }

    /**
     * Holds the recent items read from the recent table; created with the fragment and shared by
     * the playing checker and the adapter's ads provider.
     */
    private final transient ItemCache stationsList = new ItemCache();

    /**
     * Same read as the onAttach callback: rows that do not convert are skipped, a null cursor
     * gives an empty list and the cursor is closed. It does not update pendingRefresh.
     */
    private final transient ContentTable.CursorResultListener loaderCallback = (cursor) -> {
        ArrayList<RecentItem> buffer = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    RecentItem entry = BaseEntry.fromCursor(cursor, RecentItem.class);
                    if (entry != null) {
                        buffer.add(entry);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        stationsList.setRecentItems(buffer);
        if (isAdded()) {
            if (recyclerView != null) {
                recyclerView.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    adapter.refreshPlaying("recent-update");
                    adapter.hasAdHolder();
                });
            }
        }
    };

    /**
     * Ads are reset when the fragment itself is destroyed, not when only its view goes.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.resetAds();
        }
        super.onDestroy();
    }

    /**
     * Removes the no-ads icon listener, releases the ad view and detaches the adapter from the old
     * list. A reused adapter can then be attached to the next view. The dialog result
     * registrations are cleared under the same keys used in onCreateView.
     */
    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            ImageLoader.get(getActivity()).removeNoAdsIconListener(shopMenuItem, "dash-destroy");
        }

        if (adapter != null) {
            adapter.releaseAdView();
        }

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }

        StationContextMenuFragment.clearFragmentResultListener(this, "ctx-request-key");
        VolumeKeyDialogFragment.popBackStackFromFragment(this, "sort-dialog-key");
        VolumeKeyDialogFragment.popBackStackFromFragment(this, "qpd_request");

        super.onDestroyView();
    }

    /**
     * Observers are unregistered before their references are nulled. After this the repository and
     * recent table are null until the next onAttach.
     */
    @Override
    public void onDetach() {
        navigationListener = null;

        recentTable.unregisterObserver(recentObserver);
        stationRepository.unregisterObserver(favouritesObserver);

        favouritesObserver = null;
        recentObserver = null;
        stationRepository = null;
        recentTable = null;

        super.onDetach();
    }

    /**
     * Saves the picker flag and spinner state that onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("useAsPicker", useAsPicker);
        if (swipeRefresh != null) {
            outState.putBoolean("isRefreshing", swipeRefresh.isRefreshing());
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * A null result leaves the spinner as it is; otherwise a running spinner is stopped.
     */
    protected void onSyncFinished(SyncResult result) {
        if (result != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Registration is paired with onStop, so sync events reach onSyncEvent only while the fragment
     * is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        SyncEventBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        SyncEventBus.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onSyncEvent(SyncResult result) {
        onSyncFinished(result);
    }

    /**
     * Drops current ads when the network changes, then reapplies the toolbar style.
     */
    @Override
    public void onNetworkChanged() {
        super.onNetworkChanged();
        if (adapter != null) {
            adapter.removeAds();
        }
        ThemeHelper.applyToolbarStyle(toolbar);
    }

    @SuppressWarnings({"EmptyMethod", "unused"})
    public void onPickerVisibility(boolean visible) {
    }

    @Override
    public void onVisibilityChanged(boolean activityVisible) {
        super.onVisibilityChanged(activityVisible);
        updateMenuItems();
    }

    /**
     * Only when both the list and adapter exist; the pending flag makes the next load scroll
     * again.
     */
    public void requestScrollToEnd() {
        if (recyclerView != null && adapter != null) {
            scrollToEndPending = true;
            scrollToEnd();
        }
    }

    /**
     * Jumps without animation to the last adapter position, count − 1; with 12 items that is
     * position 11. Does nothing when the adapter is empty or missing.
     */
    public void scrollToEnd() {
        if (adapter != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Smooth-scrolls the list to position 0 and expands the app bar with animation.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
        if (appBar != null) {
            appBar.setExpanded(true, true);
        }
    }

    /**
     * Passes the station on with the source label fav when a handler is set; otherwise it does
     * nothing.
     */
    public void selectStation(Station station) {
        if (actionHandler != null) {
            actionHandler.onItemSelected(station, "fav");
        }
    }

    @Override
    public boolean supportsCast() {
        return !isPickerMode();
    }

    /**
     * Shows a loading view on the shop item and a loading state in the adapter; onPurchaseFinished removes
     * both.
     */
    @Override
    public void onPurchaseStarted() {
        super.onPurchaseStarted();

        if (shopMenuItem != null) {
            shopMenuItem.setActionView(R.layout.layout_toolbar_loading_explore_main);
        }
        if (adapter != null) {
            adapter.setLoading(true);
        }
        ThemeHelper.applyToolbarStyle(toolbar);
    }

    /**
     * Restores the no-ads icon listener through onAttachHook and undoes the loading state set in
     * onPurchaseStarted.
     */
    @Override
    public void onPurchaseFinished() {
        super.onPurchaseFinished();
        onAttachHook();

        if (shopMenuItem != null) {
            shopMenuItem.setActionView(null);
        }
        if (adapter != null) {
            adapter.setLoading(false);
        }
        ThemeHelper.applyToolbarStyle(toolbar);
    }

    @Override
    public void onDestroyHook() {
        super.onDestroyHook();
        // Posted to the main looper, so the list jumps back to the top after the current message
        // has run.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    /**
     * Expands the app bar without animation and performs the ad-holder check held back while the
     * fragment was not on top.
     */
    @Override
    public void onStartHook() {
        super.onStartHook();

        if (appBar != null) {
            appBar.setExpanded(true, false);
        }

        if (pendingRefresh) {
            pendingRefresh = false;
            if (adapter != null) {
                adapter.hasAdHolder();
            }
        }
    }

    @Override
    public void onStopHook() {
        super.onStopHook();

        // Ads are dropped while this fragment is stopped by the host.
        if (adapter != null) {
            adapter.removeAds();
        }
    }

    /**
     * Re-reads all theme colours, without the positive-id checks used in applyThemeColors. It then
     * sets the adapter again so every holder is rebound with the new colours, rebuilds the grid,
     * and clears the view pools through refreshToolbarTheme.
     */
    @Override
    public void applyToolbarTheme() {
        super.applyToolbarTheme();

        if (getActivity() != null) {
            primaryColor = ContextCompat.getColor(getActivity(), ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_primary));
            primaryAccentColor = ContextCompat.getColor(getActivity(), ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_primary_accent));
            playIconBgColor = ContextCompat.getColor(getActivity(), ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_play_icon_bg));

            TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.theme_is_dark});
            isDarkTheme = a.getBoolean(0, false);
            a.recycle();

            recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);

            setupLayout(layoutMode, Prefs.getInstance(getActivity()).getStoriesInFav() != 0);

            swipeRefresh.setColorSchemeResources(ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_primary_accent));
        }

        if (toolbar != null) {
            addToolbarMenu(toolbar, false);
        }

        refreshToolbarTheme();
    }

    @Override
    public void onToolbarItemSelected(MenuItem item, int color) {
        super.onToolbarItemSelected(item, color);
        if (item != null) {
            // For item 1 with a ViewSwitcher action view, both child images are tinted, so the
            // tint holds whichever child is showing.
            if (item.getItemId() == 1) {
                View v = item.getActionView();
                if (v instanceof ViewSwitcher) {
                    ViewSwitcher switcher = (ViewSwitcher) v;
                    ImageViewCompat.setImageTintList(
                            (ImageView) (switcher.getChildAt(0)),
                            ColorStateList.valueOf(color)
                    );
                    ImageViewCompat.setImageTintList(
                            (ImageView) (switcher.getChildAt(1)),
                            ColorStateList.valueOf(color)
                    );
                }
            } else if (item.getItemId() == 1025) {
                if (getActivity() != null) {
                    item.setIcon(ThemeHelper.getTintedDrawable(getActivity(), R.drawable.ic_search_white_24dp, ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_primary_accent)));
                }
            }
        }
    }

    @Override
    public void onAttachHook() {
        super.onAttachHook();
        // Re-registers the shop item for no-ads icon updates, tagged dash-update.
        if (getActivity() != null && shopMenuItem != null) {
            ImageLoader.get(getActivity()).addNoAdsIconListener(shopMenuItem, "dash-update");
        }
    }
}
