/*
 * Shows a paged list of stations loaded from the URL given to newInstance, with favorite marks,
 * playback, a context menu and inline ads. onAttach creates a repository and loads the URIs of
 * stored favorites on a worker callback. It reloads them whenever the repository reports a change,
 * then posts an adapter refresh to the main looper. The adapter reads favorite and playing state
 * through a StationMatcher that merges stored and locally toggled URIs under one lock.
 * onCreateView wires the toolbar, adapter callbacks and the view model, whose paged list and load
 * status feed the adapter. onResume refreshes the view model when premium state changed since
 * onPause, and a visibility change always refreshes it.
 */
package app.explore;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import stationlist.ItemListener;
import stationlist.StationItemListener;
import stationlist.StationMatcher;
import stationlist.NearestSnapScroller;
import stationlist.TopSnapScroller;

import com.google.android.gms.ads.AdSize;
import com.google.android.material.appbar.AppBarLayout;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.ItemSelectListener;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.recycler.LinearLayoutManagerHv;

import app.cover.SafeCast;
import app.cover.VariousHelper;

import app.theme.ThemeHelper;

import app.ads.BaseAdParams;
import app.ads.PositionedAdParams;

import app.dialog.StationContextMenuFragment;

import app.image.ImageLoader;

import app.fragments.BaseFragment;
import app.fragments.FragmentName;

import app.storage.Station;
import app.storage.StationRepository;

import app.remote2.ExploreListData;

import app.recycler.RecyclerHelper;

import explore.AdConfig;
import explore.AdConfigListener;
import explore.ExploreViewModel;
import explore.ExploreViewModelFactory;
import explore.StationsAdapter;

import androidx.paging.PagedList;

import java.util.ArrayList;

/**
 * Paged station list screen; onAttach must run before onCreateView, because the favorite lists and
 * repository it sets up are read by the adapter callbacks built there.
 */
@FragmentName(simpleFragmentName = "Browse")
public class ExploreListFragment extends BaseFragment {

    private transient View loaderView;
    private transient Toolbar toolbar;
    private transient AppBarLayout appBar;
    private transient StationsAdapter stationAdapter;
    private transient RecyclerView recyclerView;
    private transient MenuItem playMenuItem;
    private transient NavigationListener navigationListener;
    private transient StationRepository stationRepository;
    private transient ContentObserver dataObserver;
    private transient NearestSnapScroller nearestSnapScroller;
    private transient TopSnapScroller topSnapScroller;
    /**
     * Not transient and created only when null, so one helper is reused each time the view is
     * recreated.
     */
    private RecyclerHelper recyclerHelper;
    private transient ItemSelectListener stationClickListener;
    private transient SwipeRefreshLayout swipeRefresh;
    private transient ExploreViewModel viewModel;
    /**
     * Latest ad parameters pushed by the view model through the AdConfigListener; getCurrentAdItem
     * prefers them while they are valid.
     */
    private transient ExploreListData.ExploreListAdParams adParams;

    /**
     * URIs of stored favorites; replaced as a whole on each load, never edited in place.
     */
    private transient final ArrayList<String> favoriteUris = new ArrayList<>();
    /**
     * URIs toggled by the user since the last load, cleared whenever favoriteUris is reloaded
     * because the stored data then reflects those toggles.
     */
    private transient final ArrayList<String> toggledUris = new ArrayList<>();
    /**
     * Guards both URI lists: the load callbacks rewrite them while the adapter reads them on the
     * main thread.
     */
    private transient final Object lock = new Object();

    /**
     * Ad-free state saved in onPause, compared in onResume to decide whether item status must be
     * redrawn.
     */
    private transient boolean lastNoAdsState = false;
    /**
     * Premium state saved in onPause; a different value in onResume triggers a view model refresh.
     */
    private transient boolean lastAdsState = false;

    /**
     * Theme values resolved by applyThemeColors; they stay 0 and false until it first runs.
     */
    private int primaryColor = 0;
    private int accentColor = 0;
    private int favoriteIconRes = 0;
    private boolean darkTheme = false;
    private int playIconBgColor = 0;
    private int favoriteOutlineIconRes = 0;

    /**
     * The URL and title go under the keys read back in onCreateView; a null title there falls back
     * to the default explore title.
     */
    static public ExploreListFragment newInstance(String url, String title) {
        ExploreListFragment fragment = new ExploreListFragment();
        Bundle args = new Bundle();
        args.putString("load_url", url);
        args.putString("load_title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing once onDetach has cleared the repository. Both assertStation callbacks do the
     * same thing: while still added and hosted by DashBoardActivity, play the returned station
     * with source "explore" and queue the adapter's current stations.
     */
    private void playStation(Station station) {
        if (stationRepository != null) {
            stationRepository.assertStation(station, (newStation) -> {
                if (isAdded()) {
                    if (getActivity() instanceof DashBoardActivity && newStation != null) {
                        ((DashBoardActivity) getActivity()).playStation(newStation, "explore");
                        getQueueManager().setQueue(stationAdapter.getStations(), false);
                    }
                }
            }, (differentStation) -> {
                if (isAdded()) {
                    if (getActivity() instanceof DashBoardActivity && differentStation != null) {
                        ((DashBoardActivity) getActivity()).playStation(differentStation, "explore");
                        getQueueManager().setQueue(stationAdapter.getStations(), false);
                    }
                }
            });
        }
    }

    // A station counts as favorite when stored in the database or toggled locally since the last load
    private boolean isFavoriteUri(String uri) {
        boolean status;
        // Locked because a reload may be clearing and refilling the lists at the same moment on
        // another thread.
        synchronized (lock) {
            status = (favoriteUris.contains(uri) || toggledUris.contains(uri));
        }
        return status;
    }

    /**
     * Each attribute is first resolved to a resource id for the current theme and then, for
     * colors, to a color value, so calling it again after a theme switch picks up the new values.
     */
    private void applyThemeColors(Context context) {
        primaryColor = ContextCompat.getColor(context, ThemeHelper.getThemeResourceId(context, R.attr.theme_primary));
        accentColor = ContextCompat.getColor(context, ThemeHelper.getThemeResourceId(context, R.attr.theme_primary_accent));
        favoriteIconRes = ThemeHelper.getThemeResourceId(context, R.attr.theme_icon_ic_favorite_24dp);
        darkTheme = ThemeHelper.isDarkMode(context);
        playIconBgColor = ContextCompat.getColor(context, ThemeHelper.getThemeResourceId(context, R.attr.theme_play_icon_bg));
        favoriteOutlineIconRes = ThemeHelper.getThemeResourceId(context, R.attr.theme_ic_favorite_outline_24dp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists, so its themed context resolves the attributes.
        applyThemeColors(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The repository callbacks below run away from the main thread, and the adapter may only
        // be touched on the main looper, hence this handler.
        Handler handler = new Handler(Looper.getMainLooper());
        // Null when the host does not implement NavigationListener; the back button then does
        // nothing.
        navigationListener = SafeCast.castOrNull(context, NavigationListener.class);

        stationRepository = new StationRepository();
        stationRepository.setContext(context);
        // Initial load: every row with a non-null position is taken as a stored favorite and its
        // uri column is read directly.
        stationRepository.selectAsyncThread("position NOT NULL ", null, null, (cursor -> {
            ArrayList<String> uriList = new ArrayList<>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int pos = cursor.getColumnIndex("uri");
                        // A missing uri column gives index -1 and the row is skipped instead of
                        // throwing.
                        if (pos >= 0) uriList.add(cursor.getString(pos));
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            // The list is built outside the lock and swapped in under it, so readers see either
            // the old set or the new one.
            synchronized (lock) {
                favoriteUris.clear();
                favoriteUris.addAll(uriList);
                toggledUris.clear();
            }

            // The adapter may not exist yet when attach precedes view creation, and the fragment
            // may be gone by the time the post runs, so both are checked.
            handler.post(() -> {
                if (stationAdapter != null && isAdded()) {
                    stationAdapter.notifyDataSetChanged();
                }
            });
        }));

        // Runs on every repository change, for example after changeFavStatus stores a toggle, and
        // repeats the favorite query.
        dataObserver = stationRepository.registerObserver(() -> {
            // Read into a local once because onDetach sets the field to null; the local cannot
            // change between the check and the query.
            ContentTable table = stationRepository;
            if (table != null) {
                table.selectAsyncThread("position NOT NULL ", null, null, (cursor -> {
                    ArrayList<String> uriList = new ArrayList<>();
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                // Unlike the first load, rows are mapped to whole Station objects,
                                // and rows that fail to map are skipped.
                                Station station = BaseEntry.fromCursor(cursor, Station.class);
                                if (station != null) uriList.add(station.uri);
                            } while (cursor.moveToNext());
                        }

                        cursor.close();
                    }

                    synchronized (lock) {
                        favoriteUris.clear();
                        favoriteUris.addAll(uriList);
                        toggledUris.clear();
                    }

                    handler.post(() -> {
                        if (isAdded()) {
                            // refreshStatus(true) redraws item status instead of rebinding the
                            // whole data set.
                            if (stationAdapter != null) stationAdapter.refreshStatus(true);
                        }
                    });
                }));
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_explore_list, container, false);

        recyclerView = rootView.findViewById(R.id.recycler);
        toolbar = rootView.findViewById(R.id.toolbar);
        appBar = rootView.findViewById(R.id.appBar);
        loaderView = rootView.findViewById(R.id.loader);

        // With edge-to-edge drawing the loader would sit under the toolbar, so it is pushed down
        // by toolbar height plus status bar height; for example 168 px plus 72 px gives a 240 px
        // top margin.
        if (ThemeHelper.isEdgeToEdgeAllowed(inflater.getContext())) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) loaderView.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.toolbar_real_size) + VariousHelper.getStatusBarHeight(inflater.getContext());
            loaderView.setLayoutParams(params);
        }

        ThemeHelper.applyDefaultPressable(toolbar);
        toolbar.setTitleTextAppearance(toolbar.getContext(), R.style.ToolbarTitle_Child);

        if (recyclerHelper == null) {
            recyclerHelper = new RecyclerHelper();
        }

        recyclerHelper.attach(recyclerView);
        // Hidden until data arrives; the loading callback below or an already loaded list shows
        // it.
        recyclerView.setVisibility(View.INVISIBLE);

        nearestSnapScroller = new NearestSnapScroller(inflater.getContext());
        topSnapScroller = new TopSnapScroller(inflater.getContext());

        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(
                toolbar.getContext(),
                getNavigationIconRes(),
                getPrimaryColor()));

        toolbar.setNavigationContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.label_back));
        // Only forwards the click; what back does is left to the host.
        toolbar.setNavigationOnClickListener(v -> {
            if (navigationListener != null) {
                navigationListener.onNavigationIconClick(v);
            }
        });

        toolbar.setTitle(
                getArguments() != null && getArguments().getString("load_title") != null
                        ? getArguments().getString("load_title")
                        : getResources().getString(com.hv.galsarel.translations.R.string.explore_title));

        // The play action starts the first listed station and queues the whole list; returning
        // false leaves the click unconsumed. An empty list does nothing.
        toolbar.getMenu().add(com.hv.galsarel.translations.R.string.player_notify_play_desc)
                .setOnMenuItemClickListener(item -> {
                    if (getActivity() instanceof DashBoardActivity) {
                        ArrayList<Station> stations = stationAdapter.getStations();
                        if (!stations.isEmpty()) {
                            ((DashBoardActivity) getActivity()).playStation(stations.get(0), "toolbar_play");
                            getQueueManager().setQueue(stationAdapter.getStations(), false);
                        }
                    }
                    return false;
                })
                .setIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), R.drawable.ic_baseline_play_arrow, ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_primary)))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        swipeRefresh = rootView.findViewById(R.id.swipeContainer);
        // Swipe is disabled just below, so in practice refresh is started from code; the retry
        // listener stops the spinner.
        swipeRefresh.setOnRefreshListener(() -> viewModel.refresh());
        swipeRefresh.setColorSchemeResources(ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_primary_accent));
        swipeRefresh.setEnabled(false);

        LinearLayoutManagerHv layoutManager = new LinearLayoutManagerHv(getActivity());

        // One matcher is shared by the adapter (as status provider) and the view model factory, so
        // both see the same playing and favorite state.
        final StationMatcher stationMatcher = new StationMatcher() {
            @Override
            public boolean isPlayingStation(Station station) {
                return getActivity() instanceof DashBoardActivity && ((DashBoardActivity) getActivity()).isCurrentStation(station);
            }

            @Override
            public boolean isFavoriteStationUri(String uri) {
                return isFavoriteUri(uri);
            }
        };

        final AdConfigListener adConfigListener = (adConfig -> adParams = adConfig);

        // The adapter is kept across view recreation, only its listeners are set again for the new
        // views.
        if (stationAdapter == null) stationAdapter = new StationsAdapter();
        stationAdapter.setListeners(
                (() -> viewModel.retry()),
                layoutManager,
                new AdConfig() {
                    @Nullable
                    @Override
                    public String getAdUnitId() {
                        BaseAdParams params = getCurrentAdItem();
                        return params != null ? params.unit_id : null;
                    }

                    @Nullable
                    @Override
                    public String getAdFormat() {
                        BaseAdParams params = getCurrentAdItem();
                        return params != null ? params.format : null;
                    }

                    @Override
                    public int getAdCount() {
                        PositionedAdParams params = getCurrentAdItem();
                        // Uses the configured ad count when present, otherwise shows one ad.
                        if (params != null && params.size != null) return params.size;
                        return 1;
                    }

                    @Override
                    public AdSize getAdSize() {
                        // Width in dp is pixels divided by density; on tablets both side margins
                        // are removed first. For example 1600 px minus 2×64 px is 1472 px, at
                        // density 2.0 that is 736 dp. Any failure, such as a detached activity,
                        // yields null.
                        try {
                            Display display = getActivity().getWindowManager().getDefaultDisplay();
                            DisplayMetrics outMetrics = new DisplayMetrics();
                            display.getMetrics(outMetrics);

                            float widthPixels = outMetrics.widthPixels;
                            if (VariousHelper.isTablet(getActivity())) {
                                widthPixels -= (2 * getResources().getDimensionPixelSize(R.dimen.side_margins));
                            }
                            float density = outMetrics.density;
                            int adWidth = (int) (widthPixels / density);

                            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    @Override
                    public AdSize getAdSizeFallback() {
                        try {
                            // Fallback uses the full window width with no tablet margins and an
                            // inline adaptive size; failures also give null.
                            int adWidth = (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density);
                            return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(getActivity(), adWidth);
                        } catch (Exception e) {
                            return null;
                        }
                    }
                },
                () -> {
                    if (getActivity() instanceof DashBoardActivity) {
                        ((DashBoardActivity) getActivity()).showPurchase("remove_ads", System.currentTimeMillis(), null, null);
                    }
                },
                (station -> {
                    if (getActivity() != null && isAdded()) {
                        StationContextMenuFragment.showMenu(this, station, "ctx_menu", getTrackingTag());
                        getQueueManager().setQueue(stationAdapter.getStations(), true);
                    }
                }),
                (loading) -> {
                    // INVISIBLE rather than GONE keeps the list's layout while the loader covers
                    // it.
                    loaderView.setAlpha(loading ? 1 : 0);
                    loaderView.setVisibility(loading ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
                }
        );

        stationAdapter.setExploreCallback(new StationItemListener() {

            @Override
            public void onStationClick(@Nullable Station station) {
                if (stationClickListener != null) {
                    stationClickListener.onItemSelected(station, "explore");
                } else {
                    playStation(station);
                }
            }

            @Override
            public void onStationPlayClick(@Nullable Station station) {

            }

            @Override
            public void onStationTouch(@Nullable Station station, MotionEvent event) {
            }

            @Override
            public void onStationRemoveClick(@Nullable Station station) {
                if (station != null) {
                    if (isFavoriteUri(station.uri)) {
                        synchronized (lock) {
                            toggledUris.remove(station.uri);
                        }
                    } else {
                        synchronized (lock) {
                            toggledUris.add(station.uri);
                        }
                    }

                    stationAdapter.refreshStatus(true);
                    if (stationRepository != null) {
                        stationRepository.changeFavStatus(station, "Search - item click", null, "explore_list");
                    }
                }
            }

            @Override
            public void onStationFavClick(@Nullable Station station) {
                // Favorite clicks share the toggle logic of remove clicks.
                onStationRemoveClick(station);
            }

            @Override
            public void onStationMenuClick(@NonNull Station station) {
                // Menu clicks show the menu without touching the queue, unlike a long press.
                if (getActivity() != null) StationContextMenuFragment.showMenu(ExploreListFragment.this, station, "ctx_menu", getTrackingTag());
            }

            @Override
            public void onStationLongClick(@NonNull Station station) {
                if (getActivity() != null && isAdded()) {
                    StationContextMenuFragment.showMenu(ExploreListFragment.this, station, "ctx_menu", getTrackingTag());
                    getQueueManager().setQueue(stationAdapter.getStations(), true);
                }
            }
        })
                .setStatusProvider(stationMatcher)
                .setStationClickListener(new ItemListener() {})
                .setFavoriteCallback(() -> {
                    if (getActivity() instanceof DashBoardActivity) {
                        ((DashBoardActivity) getActivity()).showFavoritesTab();
                    }
                });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // No item animator, so refreshStatus redraws do not animate items.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(stationAdapter);

        String initialUrl = getArguments() != null ?
                getArguments().getString("load_url")
                : null;

        // The view model is scoped to this fragment, so it outlives view recreation; the factory
        // arguments only matter when no instance exists yet.
        viewModel = new ViewModelProvider(this, new ExploreViewModelFactory(
                getActivity(),
                initialUrl,
                stationMatcher,
                adConfigListener,
                this::isPremiumActive
        )).get(ExploreViewModel.class);

        // A list already loaded by a retained view model is shown right away instead of waiting
        // for the observer.
        PagedList<Station> current = viewModel.getPagedList().getValue();
        if(current != null) {
            recyclerView.setVisibility(View.VISIBLE);
            stationAdapter.submitList(current);
        }

        // Observers use the view lifecycle so they stop when the view is destroyed, even though
        // the fragment lives on.
        viewModel.getPagedList().observe(getViewLifecycleOwner(), stationAdapter::submitList);
        viewModel.getStatus().observe(getViewLifecycleOwner(), stationAdapter::setLoadState);
        viewModel.setRetryListener(() -> {
            if (isAdded() && swipeRefresh != null) {
                // After a reload completes the spinner stops and the list jumps back to the top.
                swipeRefresh.setRefreshing(false);
                layoutManager.scrollToPosition(0);
            }
        });

        // Menu actions are handed to the host activity; the tracking tag pairs this with the clear
        // in onDestroyView.
        StationContextMenuFragment.setFragmentResultListener(this, (station, i, bundle) -> {
            if (getActivity() instanceof DashBoardActivity)
                ((DashBoardActivity) getActivity()).handleBottomContextAction(station, i, bundle);
        }, getTrackingTag());

        if (ThemeHelper.isEdgeToEdgeAllowed(appBar.getContext())) {
            appBar.setBackgroundColor(ThemeHelper.getToolbarDimmedColor(appBar.getContext()));
            ((CoordinatorLayout.LayoutParams) swipeRefresh.getLayoutParams()).setBehavior(null);
            VariousHelper.addTopInsetListener(rootView, t -> {
                appBar.setPadding(0, t, 0, 0);
                // The list starts below the toolbar plus inset: with toolbar height 168 px and an
                // inset of 72 px the top padding becomes 240 px.
                recyclerView.setPadding(
                        recyclerView.getPaddingLeft(),
                        getResources().getDimensionPixelSize(R.dimen.toolbar_real_size) + t,
                        recyclerView.getPaddingRight(),
                        recyclerView.getPaddingBottom()
                );
                ThemeHelper.applyToolbarStyle(toolbar);
            });
            ThemeHelper.applyToolbarStyle(toolbar);
        } else {
            ThemeHelper.applyToolbarStyle(toolbar);
        }

        return rootView;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onPurchaseStarted() {
        super.onPurchaseStarted();

        if (playMenuItem != null) {
            // Shows a loading view in place of the play item while a purchase runs;
            // onPurchaseFinished removes it.
            playMenuItem.setActionView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_webview_loading, getToolbar(), false));
        }
    }

    @Override
    public void applyToolbarTheme() {
        super.applyToolbarTheme();
        // Colors are resolved again for the new theme, and setting the same adapter again makes
        // the list rebind every row with them.
        applyThemeColors(getActivity());
        if (recyclerView != null) recyclerView.setAdapter(stationAdapter);
        swipeRefresh.setColorSchemeResources(ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_primary_accent));
    }

    @Override
    public void onAttachHook() {
        super.onAttachHook();
        if (getActivity() != null && playMenuItem != null) {
            // Registered under "explore-list" only when both activity and menu item exist.
            ImageLoader.get(getActivity()).addNoAdsIconListener(playMenuItem, "explore-list");
        }
    }

    @Override
    public void onDestroy() {
        // Ads are paused before the fragment goes, and the icon listener is removed while the
        // activity can still be reached.
        if (stationAdapter != null) stationAdapter.pauseAds();
        if (getActivity() != null) {
            ImageLoader.get(getActivity()).removeNoAdsIconListener(playMenuItem, "paged-list-destroy");
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        StationContextMenuFragment.clearFragmentResultListener(this, getTrackingTag());
        // The adapter outlives the view, so it is detached from the old RecyclerView here.
        if (recyclerView != null) recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        navigationListener = null;
        // The observer is removed before the repository is dropped; afterwards playStation and
        // favorite writes skip the repository.
        stationRepository.unregisterObserver(this.dataObserver);
        dataObserver = null;
        stationRepository = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Snapshots of ad-free and premium state, compared against fresh values in onResume.
        lastNoAdsState = isAdFree();
        lastAdsState = isPremiumActive();
        if (stationAdapter != null) stationAdapter.resumeAds();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (playMenuItem != null) {
            playMenuItem.setVisible(!isPremiumActive());
        }

        boolean currentNoAdsState = isAdFree();
        // Redraws item status only when ad-free state changed while paused, for example after a
        // purchase in another screen.
        if (currentNoAdsState != lastNoAdsState) {
            if (stationAdapter != null) stationAdapter.refreshStatus(true);
        }
        lastNoAdsState = currentNoAdsState;

        if (stationAdapter != null) stationAdapter.destroyAds();

        // A premium state that differs from the onPause snapshot makes the view model reload the
        // list.
        if (viewModel != null && lastAdsState != isPremiumActive())
            viewModel.refresh();

        // Expands the app bar without animation each time the screen resumes.
        if (appBar != null) appBar.setExpanded(true, false);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (playMenuItem != null) {
            playMenuItem.setVisible(!isPremiumActive());
        }

        // Every visibility change reloads the list, unlike onResume, which checks state first.
        viewModel.refresh();
    }

    @Override
    public void onPurchaseFinished() {
        super.onPurchaseFinished();
        // Re-registers the icon listener and clears the loading view set in onPurchaseStarted.
        onAttachHook();

        if (playMenuItem != null) playMenuItem.setActionView(null);
    }

    @Override
    public void onStartHook() {
        super.onStartHook();
        if (appBar != null) appBar.setExpanded(true, false);
    }

    private String getTrackingTag() {
        // Built from this instance's toString so listener registration and clearing use the same
        // tag for this fragment.
        return "list-" + this.toString().hashCode();
    }

    @Nullable
    private ExploreListData.ExploreListAdParams getCurrentAdItem() {
        return (adParams != null && adParams.isValid()) ? adParams : viewModel.getAdConfig();
    }

    /**
     * Opens the premium screen with the current time when the host supports billing; returns false
     * so the click is not consumed.
     */
    private transient final MenuItem.OnMenuItemClickListener listIconClickListener = item -> {
        long ts = System.currentTimeMillis();
        if (getActivity() instanceof ActivityBilling) {
            ((ActivityBilling) getActivity()).openPremiumScreen("explore_list_icon", ts, null);
        }
        return false;
    };

    public void refreshList() {
        // Redraws favorite and playing marks without reloading data.
        if (stationAdapter != null) stationAdapter.refreshStatus(true);
    }

    public void reloadData() {
        // Reloads the list through the view model; it only exists after onCreateView.
        viewModel.refresh();
    }

    /**
     * Returns this for chaining; once set, station clicks go to this listener instead of
     * playStation.
     */
    public ExploreListFragment setStationClickListener(ItemSelectListener stationClickListener) {
        this.stationClickListener = stationClickListener;
        return this;
    }
}
