/*
 * Hosts an abstract, recycler-backed list of stations and feed items whose content, layout and
 * several click hooks are supplied by subclasses. While attached, it loads stations that have a
 * position, treated here as favourites, and recent history from two stores. It reloads both
 * whenever their observers fire and pushes the results into an ItemCache that the adapter reads
 * for filtering, favourite and playing state. Background cursor callbacks write shared favourite
 * lists under a lock and post adapter refreshes to the main thread. onCreateView wires a
 * SearchModernAdapter whose event callbacks are routed to navigation, playback, billing or
 * subclass hooks.
 */
package app.fragments2;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

import stationlist.StationMatcher;
import stationlist.PaddedSmoothScroller;
import stationlist.NoChangeItemAnimator;

import com.google.android.gms.ads.AdSize;
import com.google.android.material.appbar.AppBarLayout;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.activities.LoginActivity;
import com.hv.galsarel.activities.PlayerActivity;
import com.hv.galsarel.activities.QueueActivity;
import com.hv.galsarel.activities.FavStationsEditor;
import com.hv.galsarel.activities.forms.RequestStationActivity;
import app.dialogs.StationInfoHelper;
import android.content.Intent;
import com.hv.galsarel.activities.UserProfileActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.proto.ActivityThemed;
import com.hv.galsarel.proto.ItemSelectListener;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.recycler.LinearLayoutManagerHv;
import com.hv.galsarel.proto.recycler.NestedRecyclerView;

import app.cover.VariousHelper;
import app.cover.SafeCast;
import app.cover.ThreadUtils;

import app.recycler.RecyclerHelper;

import app.ads3.SearchModernAdapter;
import app.ads3.ListEventListener;
import app.ads3.CacheManager;

import app.feed.items.TitleLinkItem;
import app.feed.items.SearchHistoryItem;
import app.feed.items.SearchErrorItem;
import app.feed.items.LegacyTitleItem;
import app.feed.items.NoResultsItem;
import app.feed.items.SearchTitleItem;
import app.feed.items.InfoWithButtonItem;
import app.feed.items.SearchButtonItem;

import app.feed.model.SearchSuggestionItem;

import java.util.ArrayList;

import util.log.LogHelper;

import app.model2.NavigationItem;

import app.station.ItemCache;

import app.fragments.BaseFragment;

import app.storage.Station;
import app.storage.StationRepository;
import com.hv.galsarel.data.RecentTable;
import com.hv.galsarel.data.RecentItem;

import app.explore.ExploreListFragment;
import app.explore.BrowseExploreFragment;
import app.explore.HomeExploreFragment;

import app.link.AppUriHandler;

import app.dialog.StationContextMenuFragment;

import app.labels.BrowseText;

import app.playservices.StationLinks;

import app.user.UserManager;

/**
 * Subclasses must assign recyclerView inside bindView, because onCreateView uses it right after
 * that call, and must supply the abstract tags, layout id and touch handling.
 */
public abstract class BasicModernListFragment extends BaseFragment {
    private final LogHelper.TagBuilder logger = LogHelper.create("BasicModernListFragment");

    /**
     * Guards favoriteUris and toggledUris, which cursor callbacks rewrite off the main thread
     * while the adapter reads them through the playing checker.
     */
    private final transient Object lock = new Object();
    /**
     * Every adapter refresh triggered from store callbacks or the update executor is posted
     * through this main-looper handler.
     */
    private final transient Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface AdapterCallback {
        void accept(@NonNull SearchModernAdapter adapter);
    }

    /**
     * Does nothing once the fragment is detached or before an adapter has been created.
     */
    public void refreshAdapter() {
        if (!isAdded()) {
            return;
        }

        if (stationAdapter != null) {
            stationAdapter.refreshPlayback();
        }
    }

    /**
     * The callback runs at once or not at all; nothing is queued for an adapter created later.
     */
    public void withAdapter(@NonNull AdapterCallback callback) {
        if (stationAdapter != null) {
            callback.accept(stationAdapter);
        }
    }

    /**
     * Set through setListener; updateStation tries it before parentListener and the activity.
     */
    protected transient ItemSelectListener itemSelectListener;
    /**
     * Created in onCreateView and shared by listManager and the adapter, so both judge playing and
     * favourite state the same way.
     */
    private transient StationMatcher playingChecker;
    private transient ContentObserver historyObserver;
    private transient ContentObserver stationObserver;
    protected transient ItemSelectListener parentListener;
    /**
     * Both stores are created in onAttach and nulled in onDetach; callbacks that can still run
     * afterwards check them for null first.
     */
    private transient RecentTable historyStore;
    private transient StationRepository stationStore;

    protected transient AppBarLayout appBar;
    protected transient Toolbar toolbar;
    protected transient View headerView;
    protected transient NestedRecyclerView recyclerView;

    /**
     * Created only once, so the same helper survives view recreation and can restore saved scroll
     * state.
     */
    private RecyclerHelper recyclerHelper;
    private transient RecyclerView.AdapterDataObserver dataObserver;
    private transient LinearSmoothScroller smoothScroller;

    /**
     * Reused across view recreation unless the list-restart preference asks for a new one in
     * onCreateView.
     */
    private SearchModernAdapter stationAdapter;
    /**
     * Given to the adapter as its item animator only while the list is shown; see updateStateView.
     */
    private final transient NoChangeItemAnimator stateHolder = new NoChangeItemAnimator();

    /**
     * Replaced as a whole on every station reload, in stored position order.
     */
    private final transient ArrayList<String> favoriteUris = new ArrayList<>();
    // Favourite changes made from the list that the stored data does not reflect yet
    private final transient ArrayList<String> toggledUris = new ArrayList<>();

    /**
     * Holds the loaded stations and recent items; the adapter uses it as its visibility filter.
     */
    private final transient ItemCache listManager = new ItemCache();

    /**
     * Swaps the adapter's animator to null when the list is not on screen, so updates made while
     * hidden are not animated.
     */
    protected void updateStateView() {
        if (recyclerView != null) {
            stationAdapter.setItemAnimator(recyclerView.isShown() ? stateHolder : null);
        }
    }

    /**
     * Passed to updateStation when a station is picked through onItemsChanged.
     */
    public abstract String getSourceTag();

    @NonNull
    public abstract String getEventSource();

    /**
     * Used as the source tag when a Station arrives through onData.
     */
    public abstract String getScreenName();

    /**
     * Recorded with every favourite toggle sent to the station store.
     */
    public abstract String getFavSource();

    /**
     * Also decides whether the adapter shows labels.
     */
    public abstract boolean isAdsEnabled();

    public abstract int getLayoutId();

    /**
     * Assigned in an instance initializer so it exists before onAttach and refreshHistory first
     * use it.
     */
    private final transient ContentTable.CursorResultListener historyLoadCallback;

    {
        // Reads every row into a RecentItem, skipping rows that do not convert, and then closes
        // the cursor; a null cursor yields an empty list.
        historyLoadCallback = cursor -> {
            ArrayList<RecentItem> entries = new ArrayList<>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        RecentItem entry = BaseEntry.fromCursor(cursor, RecentItem.class);
                        if (entry != null) {
                            entries.add(entry);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // The cache is updated on the calling thread, so it already holds the new history when
            // the posted refresh runs.
            listManager.setRecentItems(entries);
            mainHandler.post(() -> {
                // The view may be gone by the time the post runs, so the adapter is touched only
                // while the fragment is added and has a list.
                if (isAdded() && recyclerView != null) {
                    stationAdapter.refreshStatus();
                    stationAdapter.refreshPlayback();
                    stationAdapter.flushPending();
                    updateStateView();
                }
            });
        };
    }

    @Override
    public boolean isToolbarHidden() {
        return true;
    }

    public boolean canShowMenu() {
        return true;
    }

    /**
     * A subclass can return a CacheManager, which onCreateView hands to the adapter as its state
     * cache; the default null means none.
     */
    @Nullable
    public CacheManager getHeader() {
        return null;
    }

    /**
     * Network changes only refresh item status; the list content is not reloaded.
     */
    @Override
    public void onNetworkChanged() {
        super.onNetworkChanged();
        if (stationAdapter != null) {
            stationAdapter.refreshStatus();
        }
    }

    /**
     * Lets the adapter rebuild its ad items once the base fragment reports it is ready.
     */
    @Override
    public void onReadyHook() {
        super.onReadyHook();
        if (stationAdapter != null) {
            stationAdapter.refreshAdItems();
        }
    }

    /**
     * Example: a uri stored as a favourite and then tapped once is in both lists, so the result is
     * false and it shows as not a favourite until the next reload clears toggledUris.
     */
    private boolean isFavorite(String uri) {
        // A uri counts as a favourite if it is stored as one or was toggled from the list since
        // the last reload, but not both.
        synchronized (lock) {
            return favoriteUris.contains(uri) != toggledUris.contains(uri);
        }
    }

    // Key that ties this fragment to its station context menu results
    private String buildKey() {
        // Built from this instance's toString hash, so showMenu, setFragmentResultListener and
        // clearFragmentResultListener must all call this to get the same key.
        return "key-" + toString().hashCode();
    }

    /**
     * Returns this so the call can be chained while the fragment is built.
     */
    public BasicModernListFragment setListener(ItemSelectListener listener) {
        itemSelectListener = listener;
        return this;
    }

    /**
     * Starts both data loads and their observers here rather than in onCreateView, so favourites
     * and history stay current while no view exists.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        historyStore = new RecentTable();
        historyStore.setContext(context);

        stationStore = new StationRepository();
        stationStore.setContext(context);

        // Null when there is no parent fragment or the parent does not implement
        // ItemSelectListener.
        parentListener = SafeCast.castOrNull(getParentFragment(), ItemSelectListener.class);

        // Collects each converted station and its uri; rows that fail to convert are dropped from
        // both lists.
        ContentTable.CursorResultListener listener = cursor -> {
            ArrayList<String> uris = new ArrayList<>();
            ArrayList<Station> stations = new ArrayList<>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Station station = BaseEntry.fromCursor(cursor, Station.class);
                        if (station != null) {
                            uris.add(station.uri);
                            stations.add(station);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // Stored data now includes every earlier toggle, so the pending toggles are discarded
            // in the same locked step that replaces the favourites.
            synchronized (lock) {
                favoriteUris.clear();
                favoriteUris.addAll(uris);
                toggledUris.clear();
            }

            listManager.setItems(stations);
            // Checked before posting and again inside the post, since the fragment can be removed
            // in between.
            if (isAdded()) {
                mainHandler.post(() -> {
                    if (isAdded() && recyclerView != null) {
                        if (stationAdapter != null) {
                            stationAdapter.refreshStatus();
                            stationAdapter.refreshPlayback();
                        }
                    }
                });
            }
        };

        // Only rows with a position count as favourites, loaded in ascending position order.
        stationStore.selectAsync("position NOT NULL ", null, "position ASC", listener);
        // Each change to the station store reloads favourites through the same listener on a
        // worker thread.
        stationObserver = stationStore.registerObserver(() -> {
            if (stationStore != null) {
                stationStore.selectAsyncThread("position NOT NULL ", null, "position ASC", listener);
            }
        });

        // History is loaded newest first by play date and reloaded whenever the recent-items
        // content uri changes.
        historyStore.selectAsyncThread(null, null, "play_date DESC", historyLoadCallback);
        historyObserver = historyStore.registerObserverOnUri(DataContentProvider.getContentUri(DataContentProvider.RECENT), () -> {
            if (historyStore != null) {
                historyStore.selectAsyncThread(null, null, "play_date DESC", historyLoadCallback);
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated but not attached; the container attaches it.
        rootView = inflater.inflate(getLayoutId(), container, false);

        // bindView has to set recyclerView here, because the helper and the adapter setup below
        // use it.
        bindView(rootView, savedInstanceState);

        if (recyclerHelper == null) {
            recyclerHelper = new RecyclerHelper();
        }
        recyclerHelper.attach(recyclerView);
        smoothScroller = new PaddedSmoothScroller(inflater.getContext());

        // A station counts as playing only when the host is an ActivityThemed that reports it as
        // current.
        playingChecker = new StationMatcher() {
            @Override
            public boolean isPlayingStation(Station station) {
                return getActivity() instanceof ActivityThemed && ((ActivityThemed) getActivity()).isCurrentStation(station);
            }

            @Override
            public boolean isFavoriteStationUri(String uri) {
                // The uri is checked against stored and pending favourites.
                return isFavorite(uri);
            }
        };
        listManager.setPlayingChecker(playingChecker);

        LinearLayoutManagerHv layoutManager = new LinearLayoutManagerHv(getActivity());

        // With the restart preference on, a new adapter replaces any one kept from an earlier
        // view; otherwise the existing one is reused.
        if (Prefs.getInstance(inflater.getContext()).isListRestart()) {
            stationAdapter = new SearchModernAdapter();
        } else if (stationAdapter == null) {
            stationAdapter = new SearchModernAdapter();
        }

        // The adapter is tied to the view's lifecycle, not the fragment's, because it is rebound
        // to each new view.
        stationAdapter.setLifecycleOwner(getViewLifecycleOwner());
        stationAdapter.setHostFragment(BasicModernListFragment.this);
        stationAdapter.init(inflater.getContext());
        stationAdapter.setStateCache(getHeader());
        // An insert at position 0 scrolls the list to the top so new leading rows are visible;
        // inserts elsewhere keep the scroll position.
        stationAdapter.registerAdapterDataObserver(dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                if (positionStart == 0) {
                    layoutManager.scrollToPosition(0);
                }
            }
        });
        // Shows the context menu for the station and then queues the adapter's whole station list,
        // but only when the menu is allowed and the view is ready.
        stationAdapter.setAdViewFactory(station -> {
            if (BasicModernListFragment.this.canShowMenu() && BasicModernListFragment.this.isViewReady()) {
                StationContextMenuFragment.showMenu(BasicModernListFragment.this, station, "ctx_menu", buildKey());
                ArrayList<Station> list = BasicModernListFragment.this.getAdapter().getStations();
                if (list != null) {
                    BasicModernListFragment.this.getQueueManager().setQueue(list, true);
                }
            }
        });
        // Only the swipe, create and reload update types scroll to the top; any other type,
        // including null, is ignored.
        stationAdapter.setListUpdateListener((index, state, updateType) -> {
            boolean isSwipe = "swipe".equals(updateType);
            boolean isCreate = "create".equals(updateType);
            boolean isReload = "reload".equals(updateType);
            if (!isSwipe && !isCreate && !isReload) {
                return;
            }
            layoutManager.scrollToPosition(0);
        });
        // Outside DashBoardActivity this does nothing; there it starts a purchase when billing is
        // ready and shows the unavailable notice otherwise.
        stationAdapter.setItemCallback(() -> {
            if (getActivity() instanceof DashBoardActivity) {
                if (getBillingManager() == null || !getBillingManager().isReady()) {
                    ((DashBoardActivity) getActivity()).showBillingUnavailable(false);
                } else {
                    ((DashBoardActivity) getActivity()).startPurchase("explore_ad_placeholder", System.currentTimeMillis());
                }
            }
        });
        // Width in dp comes from the display width, minus both side margins on tablets. For
        // example, 1200 px with 48 px margins at density 2 gives (1200 - 96) / 2 = 552 dp. Without
        // an activity, or if any step throws, the provider returns null.
        stationAdapter.setAdSizeProvider(() -> {
            try {
                Activity activity = getActivity();
                if (activity != null) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);

                    float adWidthPixels = outMetrics.widthPixels;
                    if (VariousHelper.isTablet(getActivity())) {
                        adWidthPixels -= getResources().getDimensionPixelSize(R.dimen.side_margins) * 2;
                    }

                    float adWidth = adWidthPixels / outMetrics.density;

                    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) adWidth);
                }
            } catch (Exception ignored) {
            }
            return null;
        });
        // Shares the activity's view pool so rows can be recycled across lists in the same
        // activity.
        if (BasicModernListFragment.this.getActivity() instanceof ActivityThemed) {
            stationAdapter.setRecycledViewPool(((ActivityThemed) BasicModernListFragment.this.getActivity()).getRecycledViewPool());
        }
        // Nested scrolling follows the adapter's report; an empty list always turns it on. Both
        // paths report loading as finished with no items.
        stationAdapter.setScrollListener(canScroll -> {
            BasicModernListFragment.this.recyclerView.setUseNestedScrollingFeature(canScroll);
            BasicModernListFragment.this.onLoadFinished(false);
        });
        stationAdapter.setEmptyListener(() -> {
            BasicModernListFragment.this.recyclerView.setUseNestedScrollingFeature(true);
            BasicModernListFragment.this.onLoadFinished(false);
        });
        // The same checker, filter and label flag are applied to a reused adapter each time the
        // view is created.
        stationAdapter.setPlaybackChecker(playingChecker);
        stationAdapter.setVisibilityFilter(listManager);
        stationAdapter.setShowLabels(isAdsEnabled());
        stationAdapter.setTouchListener(new ListEventListener() {
            @Override
            public void onTouch(MotionEvent event) {
                // Only ACTION_DOWN is passed on, so subclasses get one call per gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    BasicModernListFragment.this.onTouch(event);
                }
            }

            @Override
            public void onError(int mode, String menu) {
                if (getActivity() != null) {
                    if (mode == R.id.action_menu) {
                        if (getActivity() instanceof DashBoardActivity) {
                            ((DashBoardActivity) getActivity()).addFragment(null, new MoreFragment());
                        }
                    } else if (mode == R.id.action_queue) {
                        if (getActivity() instanceof DashBoardActivity || getActivity() instanceof PlayerActivity) {
                            startActivity(new Intent(getActivity(), QueueActivity.class));
                        }
                    } else if (mode == R.id.action_search) {
                        if (getActivity() instanceof DashBoardActivity) {
                            ((DashBoardActivity) getActivity()).openSearch(null);
                        }
                    } else if (mode == R.id.action_user) {
                        // Logged-in users go to their profile; everyone else goes to login.
                        if (UserManager.getInstance().loadUserData(getActivity()).isLoggedIn()) {
                            UserProfileActivity.start(getActivity());
                        } else {
                            LoginActivity.Launcher.start(getActivity(), false);
                        }
                    } else if (mode == R.id.action_no_ads) {
                        long time = System.currentTimeMillis();
                        // A url accepted by AppUriHandler's scheme check is handled as an in-app
                        // link; otherwise a billing-capable activity starts the purchase flow.
                        if (menu != null && AppUriHandler.UriChecker.isGalsarelScheme(menu)) {
                            new AppUriHandler.Builder()
                                    .withUri(menu)
                                    .withActivity(getActivity())
                                    .withReferrer("actions_bar")
                                    .withPayment(() -> null)
                                    .build()
                                    .handleUri("actions_bar", time);
                        } else if (getActivity() instanceof ActivityBilling) {
                            ((ActivityBilling) getActivity()).startPurchase("actions_bar", time, null);
                        }
                    } else if (mode == R.id.action_support_rewarded) {
                        if (getActivity() instanceof DashBoardActivity) {
                            ((DashBoardActivity) getActivity()).showRewardedInfo();
                        }
                    }
                }
            }

            @Override
            public void onItemsChanged(Station station, @Nullable ArrayList<Station> list) {
                if (station == null) {
                    if (getActivity() instanceof DashBoardActivity) {
                        ((DashBoardActivity) getActivity()).openTabById(7);
                    }
                } else {
                    Long id = station._id;
                    if (id != null && id == -1L) {
                        if (getActivity() instanceof DashBoardActivity) {
                            FavStationsEditor.start(getActivity());
                        }
                    } else {
                        BasicModernListFragment.this.updateStation(station, BasicModernListFragment.this.getSourceTag());
                        if (list != null) {
                            BasicModernListFragment.this.getQueueManager().setQueue(list, false);
                        }
                    }
                }
            }

            @Override
            public void onItemSelected(Station station) {
                // Records the tap as a pending toggle right away, so the row shows the new state
                // before the store reports the change.
                if (station == null) {
                    return;
                }

                // Tapping twice before a reload removes the uri again, which returns it to its
                // stored state.
                synchronized (lock) {
                    if (toggledUris.contains(station.uri)) {
                        toggledUris.remove(station.uri);
                    } else {
                        toggledUris.add(station.uri);
                    }
                }

                // The change is sent to the store only after the pending toggle is recorded; the
                // store's observer then reloads favourites and clears the toggles.
                stationAdapter.refreshPlayback();
                if (stationStore != null) {
                    stationStore.changeFavStatus(station, "Search - fav, item click", null, getFavSource());
                }
            }

            @Override
            public void onListUpdated(ArrayList<Station> list) {
                // Opens a fragment that shows only the given stations.
                BasicModernListFragment.this.addFragment(StaticStationsFragment.withStations(list));
            }

            @Override
            public void onSectionClick(Station station, ArrayList<Station> list) {
                if (BasicModernListFragment.this.canShowMenu() && getActivity() != null && isAdded()) {
                    StationContextMenuFragment.showMenu(BasicModernListFragment.this, station, "ctx_menu", buildKey());

                    // Falls back to the adapter's stations when the event carries no list.
                    if (list == null) {
                        list = BasicModernListFragment.this.getAdapter().getStations();
                    }
                    if (list != null) {
                        BasicModernListFragment.this.getQueueManager().setQueue(list, true);
                    }
                }
            }

            @Override
            public void onItemClick(Station station) {
                // Opens the station info view for a tap.
                StationInfoHelper.showStationInfo(getActivity(), station, true);
            }

            @Override
            public void onItemMenu(Station item) {
            }

            @Override
            public void onHeaderAction(SearchTitleItem item) {
                BasicModernListFragment.this.onUpdateCatalog(item);
            }

            // Opens the context menu with no queue change, unlike section clicks.
            @Override
            public void onItemLongClick(Station station) {
                if (getActivity() != null) {
                    StationContextMenuFragment.showMenu(BasicModernListFragment.this, station, "ctx_menu", buildKey());
                }
            }

            @Override
            public void onData(Object data) {
                BasicModernListFragment.this.onEventReceived(data);
                if (data instanceof SearchHistoryItem) {
                    BasicModernListFragment.this.onStatusEvent((SearchHistoryItem) data);
                } else if (data instanceof SearchSuggestionItem) {
                    BasicModernListFragment.this.onNavigationEvent((SearchSuggestionItem) data);
                } else if (data instanceof Station) {
                    // Plays the station under the screen name and queues the adapter's current
                    // stations.
                    BasicModernListFragment.this.updateStation((Station) data, BasicModernListFragment.this.getScreenName());
                    BasicModernListFragment.this.getQueueManager().setQueue(stationAdapter.getStations(), false);
                } else if (data instanceof TitleLinkItem) {
                    BasicModernListFragment.this.handleExploreEvent((TitleLinkItem) data);
                } else if (data instanceof LegacyTitleItem) {
                    BasicModernListFragment.this.handleExploreClick((LegacyTitleItem) data);
                } else if (data instanceof NoResultsItem) {
                    BasicModernListFragment.this.handleConnectionState((NoResultsItem) data);
                } else if (data instanceof SearchErrorItem) {
                    BasicModernListFragment.this.onSearchEvent((SearchErrorItem) data);
                } else if (data instanceof NavigationItem) {
                    BasicModernListFragment.this.openItemUrl((NavigationItem) data);
                } else if (data instanceof SearchTitleItem) {
                    BasicModernListFragment.this.onQueueEvent((SearchTitleItem) data);
                } else if (data instanceof InfoWithButtonItem) {
                    if (getActivity() instanceof DashBoardActivity) {
                        ((DashBoardActivity) getActivity()).openSearch(null);
                    }
                } else if (data instanceof SearchButtonItem) {
                    if (getActivity() instanceof DashBoardActivity) {
                        ((DashBoardActivity) getActivity()).openSearch(null);
                    }
                }
            }
        });
        // A size change refreshes the top item, since its layout depends on the list size.
        recyclerView.setOnSizeChanged((w, h) -> {
            if (BasicModernListFragment.this.stationAdapter != null) {
                BasicModernListFragment.this.stationAdapter.refreshTopItem();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The list starts with no animator; updateStateView decides later whether the adapter
        // animates.
        recyclerView.setItemAnimator(null);
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(true);
        recyclerView.setAdapter(stationAdapter);

        // Context menu results are matched by buildKey and passed to the themed activity; other
        // hosts ignore them.
        StationContextMenuFragment.setFragmentResultListener(this, (station, resultCode, data) -> {
            if (getActivity() instanceof ActivityThemed) {
                ((ActivityThemed) getActivity()).handleBottomContextAction(station, resultCode, data);
            }
        }, buildKey());

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The adapter can outlive the view, so it is released here when the fragment itself is
        // destroyed.
        if (stationAdapter != null) {
            stationAdapter.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * The result listener and data observer belong to this view, so they are removed here while
     * the adapter itself is kept for the next view.
     */
    @Override
    public void onDestroyView() {
        StationContextMenuFragment.clearFragmentResultListener(this, buildKey());

        if (stationAdapter != null && dataObserver != null) {
            stationAdapter.unregisterAdapterDataObserver(dataObserver);
            dataObserver = null;
        }
        if (recyclerView != null) {
            // Detaching the adapter lets the old list be released while the adapter lives on.
            recyclerView.setAdapter(null);
        }

        appBar = null;
        toolbar = null;
        recyclerView = null;

        super.onDestroyView();
    }

    /**
     * Observers are unregistered before the stores are nulled; callbacks already running see null
     * stores and skip their reloads.
     */
    @Override
    public void onDetach() {
        historyStore.unregisterObserver(historyObserver);
        stationStore.unregisterObserver(stationObserver);

        stationObserver = null;
        historyObserver = null;
        itemSelectListener = null;
        parentListener = null;

        historyStore = null;
        stationStore = null;

        super.onDetach();
    }

    /**
     * The adapter is paused before the base fragment and resumed after it, mirroring the lifecycle
     * order.
     */
    @Override
    public void onPause() {
        if (stationAdapter != null) {
            stationAdapter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stationAdapter != null) {
            stationAdapter.onResume();
        }
    }

    /**
     * On stop, item status and ad items are rebuilt so the list is current when shown again.
     */
    @Override
    public void onStopHook() {
        super.onStopHook();
        if (stationAdapter != null) {
            stationAdapter.refreshStatus();
            stationAdapter.refreshAdItems();
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Setting the same adapter again rebinds every visible row so the new theme is applied.
     */
    @Override
    public void applyToolbarTheme() {
        super.applyToolbarTheme();
        recyclerView.setAdapter(stationAdapter);
    }

    /**
     * Clears the id, then updates the name and tags of the row with the same uri. If no row
     * changed, the station is inserted with no position, so it is not a favourite; otherwise the
     * stored row is read back. The result goes to the first of itemSelectListener, parentListener
     * or the themed activity.
     */
    public void updateStation(Station station, String sourceTag) {
        station._id = null;

        if (stationStore != null)
            stationStore.updateAsync(station, new String[]{"name", "tags"}, rowsAffected -> ThreadUtils
                    .createSingleExecutor("StationClickUpdate")
                    .execute(() -> {
                        Station target = station;
                        // The store is read when the task runs, so a detach in the meantime leaves
                        // store null and skips both the insert and the lookup.
                        StationRepository store = stationStore;
                        if (rowsAffected == 0) {
                            if (store != null) {
                                target.position = null;
                                target._id = store.insert(target);
                            }
                        } else {
                            if (store != null) {
                                target = (Station) store.selectOne("uri=? ", new String[]{target.uri});
                            }
                        }

                        // Nothing is delivered when the lookup finds no row.
                        if (target != null) {
                            Station finalStation = target;
                            mainHandler.post(() -> {
                                // Delivery waits for the main thread and is dropped once the
                                // fragment is no longer added.
                                if (isAdded()) {
                                    if (itemSelectListener != null) {
                                        itemSelectListener.onItemSelected(finalStation, sourceTag);
                                    } else if (parentListener != null) {
                                        parentListener.onItemSelected(finalStation, sourceTag);
                                    } else if (getActivity() instanceof ActivityThemed) {
                                        ((ActivityThemed) getActivity()).playStation(finalStation, sourceTag);
                                    }
                                }
                            });
                        }
                    }), "uri=?", new String[]{station.uri});
    }

    public void restoreView(Bundle savedInstanceState) {
        // INVISIBLE rather than GONE keeps the list laid out while the saved state is restored;
        // then the list shows its rows.
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerHelper.restore(savedInstanceState);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * May be null before the first onCreateView.
     */
    public SearchModernAdapter getAdapter() {
        return stationAdapter;
    }

    /**
     * Called from onCreateView before any use of recyclerView; implementations must set it there.
     */
    public abstract void bindView(View rootView, Bundle savedInstanceState);

    public abstract void onTouch(MotionEvent event);

    /**
     * Default does nothing; called for header actions from the adapter.
     */
    public void onUpdateCatalog(SearchTitleItem item) {
    }

    /**
     * Called with false whenever the adapter reports scroll ability or an empty list.
     */
    public void onLoadFinished(boolean hasItem) {
    }

    /**
     * Requires an activity and a url. Urls passed by AppUriHandler's scheme check go to that
     * handler; others open an explore screen inside DashBoardActivity only.
     */
    public void openItemUrl(NavigationItem item) {
        if (getActivity() == null) {
            return;
        }

        if (item == null || item.url == null) {
            return;
        }

        long time = System.currentTimeMillis();
        if (AppUriHandler.UriChecker.isGalsarelScheme(item.url)) {
            new AppUriHandler.Builder()
                    .withUri(item.url)
                    .withActivity(getActivity())
                    .withReferrer(getEventSource())
                    .build()
                    .handleUri("explore_item", time);
        } else if (getActivity() instanceof DashBoardActivity) {
            DashBoardActivity activity = (DashBoardActivity) getActivity();
            // Type 1 opens an item list; types 0 and 2 open a browse screen; any other type does
            // nothing.
            switch (item.type) {
                case 1: {
                    postDashboardAction(() -> {
                        ExploreListFragment fragment = ExploreListFragment.newInstance(item.url, item.label);
                        activity.addFragment(BasicModernListFragment.this, fragment.setStationClickListener(itemSelectListener).setFragmentName(item.screen));
                    }, "explore_items");
                    break;
                }
                case 0:
                case 2: {
                    postDashboardAction(() -> {
                        BrowseExploreFragment fragment = HomeExploreFragment.newBrowseInstance(item.url, item.label);
                        activity.addFragment(BasicModernListFragment.this, fragment.setListener(itemSelectListener).setFragmentName(item.screen));
                    }, "explore_items");
                    break;
                }
            }
        }
    }

    /**
     * Only action 2 with a link is handled, and the link type picks the screen as in openItemUrl;
     * the title comes from the link's screen name.
     */
    public void handleExploreClick(LegacyTitleItem item) {
        if (item.action == 2 && item.actionLink != null && getActivity() != null) {
            String title = BrowseText.browseLabel(item.actionLink.screen);
            switch (item.actionLink.type) {
                case 0:
                case 2:
                    postDashboardAction(() -> {
                        NavigationItem link = item.actionLink;
                        ((DashBoardActivity) getActivity()).addFragment(BasicModernListFragment.this, HomeExploreFragment.newBrowseInstance(link.url, link.label).setListener(BasicModernListFragment.this.itemSelectListener).setFragmentName(title));
                    }, "explore_items");
                    break;
                case 1: {
                    postDashboardAction(() -> {
                        NavigationItem link = item.actionLink;
                        ((DashBoardActivity) BasicModernListFragment.this.getActivity()).addFragment(BasicModernListFragment.this, ExploreListFragment.newInstance(link.url, link.label).setStationClickListener(BasicModernListFragment.this.itemSelectListener).setFragmentName(title));
                    }, "explore_items");
                    break;
                }
            }
        }
    }

    /**
     * A visible item opens the station request form inside DashBoardActivity; otherwise the
     * suggest-station link is opened.
     */
    public void handleConnectionState(NoResultsItem item) {
        if (item.isVisible()) {
            if (getActivity() instanceof DashBoardActivity) {
                startActivity(new Intent(getActivity(), RequestStationActivity.class));
            }
        } else {
            StationLinks.openSuggestStation(getActivity());
        }
    }

    /**
     * Opens the next explore list from the item's link, only inside DashBoardActivity.
     */
    public void handleExploreEvent(TitleLinkItem data) {
        if (getActivity() instanceof DashBoardActivity) {
            postDashboardAction(() -> {
                ExploreListFragment fragment = ExploreListFragment.newInstance(data.next.url, data.next.label);
                ((DashBoardActivity) getActivity())
                        .addFragment(BasicModernListFragment.this, fragment
                                .setStationClickListener(itemSelectListener)
                                .setFragmentName(data.next.screen));
            }, "explore_items");
        }
    }

    /**
     * Default does nothing; receives every object from onData before type dispatch.
     */
    public void onEventReceived(Object obj) {

    }

    /**
     * Without force, history is reloaded only when the list is at the top or absent. For example,
     * an offset of 120 returns early, while 0 reloads.
     */
    public void refreshHistory(boolean force) {
        int offset = recyclerView != null ? recyclerView.computeVerticalScrollOffset() : 0;
        if (offset != 0 && !force) {
            return;
        }

        historyStore.selectAsyncThread(null, null, "play_date DESC", historyLoadCallback);
    }

    /**
     * The hooks below do nothing by default and are each called from onData for their item type.
     */
    public void onStatusEvent(SearchHistoryItem item) {
    }

    public void onNavigationEvent(SearchSuggestionItem item) {
    }

    public void onQueueEvent(SearchTitleItem item) {
    }

    public void onSearchEvent(SearchErrorItem item) {
    }
}
