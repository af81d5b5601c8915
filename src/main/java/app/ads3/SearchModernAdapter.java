/*
 * Turns a feed of ListItem objects into RecyclerView rows and keeps them in step with later feed,
 * purchase-state and playback changes. updateItems stores the raw list in sourceItems, reshapes it
 * through buildDisplayList, stamps playing and favourite flags, then diffs it against the shown
 * rows with DiffCallback and dispatches the changes. refreshStatus rebuilds from sourceItems and
 * refreshPlayback restamps the shown rows, each reporting through OnStatusUpdateListener.
 * updateMode is shared between these update paths and onBindViewHolder. init must run before any
 * update, since buildDisplayList reads prefs, and visibilityFilter must be set before a list with
 * last-played or favourites items arrives.
 */
package app.ads3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ItemResultListener;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.StationItemViewBasic;

import app.fragments2.BasicModernListFragment;
import app.station.AdSizeProvider;
import app.station.ItemCache;
import app.storage.Station;
import billing.store.BillingPrefsStore;
import app.layout.Padding;
import stationlist.StationMatcher;
import util.log.LogHelper;
import app.holders.BaseStateHolder;

import app.search.holder.ActionsBarViewHolder;
import app.search.holder.DividerViewHolder;
import app.search.holder.ExploreHtmlHolder;
import app.search.holder.ExploreVideoHolder;
import app.search.holder.LabelHolder;
import app.search.holder.LastPlayedCirclesHolder;
import app.search.holder.LastPlayedViewHolder;
import app.search.holder.LoaderHolder;
import app.search.holder.MoreHolder;
import app.search.holder.PlaceholderHolder;
import app.search.holder.NoResultsHolder;
import app.search.holder.PlaceholderViewHolder;
import app.search.holder.SearchAdHolder;
import app.search.holder.SearchBannerHolder;
import app.search.holder.SearchButtonHolder;
import app.search.holder.SearchCirclesHeaderHolder;
import app.search.holder.SearchCirclesHolder;
import app.search.holder.SearchHeaderHolder;
import app.search.holder.SearchSmallHeaderHolder;
import app.search.holder.SearchStationHolder;
import app.search.holder.SearchSuggestHolder;
import app.search.holder.SearchTilesHolder;
import app.search.holder.SearchTilesListHolder;
import app.search.holder.SimpleViewHolder;
import app.search.holder.SpacerViewHolder;
import app.search.holder.SuggestViewHolder;
import app.search.holder.TagListHolder;
import app.search.holder.TilesGridHolder;
import app.search.holder.TilesGridRowHolder;

import app.feed.items.AdBlock;
import app.feed.items.ButtonGroupBlock;
import app.feed.items.CarouselBlock;
import app.feed.items.ContentItem;
import app.feed.items.DividerItem;
import app.feed.items.FavouritesItem;
import app.feed.items.GroupItem;
import app.feed.items.ImageItem;
import app.feed.items.InfoWithButtonItem;
import app.feed.items.ItemListBlock;
import app.feed.items.LabelButtonItem;
import app.feed.items.LastPlayedItem;
import app.feed.items.LegacyItem;
import app.feed.items.LegacyTitleItem;
import app.feed.items.ListItem;
import app.feed.items.LoaderItem;
import app.feed.items.NoResultsItem;
import app.feed.items.PaddedItemsBlock;
import app.feed.items.QueueItem;
import app.feed.items.SearchButtonItem;
import app.feed.items.SearchErrorItem;
import app.feed.items.SearchHistoryItem;
import app.feed.items.SearchTitleItem;
import app.feed.items.SimpleBlock;
import app.feed.items.SpacerItem;
import app.feed.items.TagListItem;
import app.feed.items.TilesGridItem;
import app.feed.items.TitleLinkItem;
import app.feed.items.TitleResItem;
import app.feed.items.WebItem;

import java.util.ArrayList;

public class SearchModernAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LogHelper.TagBuilder logger = LogHelper.create("SearchModernAdapter");

    /**
     * Called from updateItems when the first shown row is a NoResultsItem.
     */
    private OnEmptyListener emptyListenerRef;
    private BasicModernListFragment hostFragment;
    private VideoHolderCache videoHolderCache;
    private AdViewCache adController;
    private HtmlRenderer htmlRenderer;
    /**
     * Created on first station holder creation with that parent's context; init refreshes its
     * direction only if it already exists.
     */
    private StationItemViewBasic.ItemCache stationViewFactory;
    /**
     * Handed to circle, last-played, favourites-circle and tiles-list holders when they are
     * created, so it must be set before those holders exist; flushed at the start of updateItems
     * and cleared by release.
     */
    private CacheManager stateCache;
    private StationMatcher playbackChecker;
    private ListEventListener touchListener;
    private DefaultItemAnimator itemAnimator;
    private Prefs prefs;
    private AdSizeProvider adSizeProvider;
    private LifecycleOwner lifecycleOwner;
    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Read at each station bind, so a change shows only on rows bound afterwards.
     */
    private boolean showLabels = true;
    private OnStatusUpdateListener listUpdateListener;
    /**
     * 1 is a plain update, 2 is "swipe" and 3 is "notify" or a refresh. In mode 2, binding
     * circles, last-played, favourites and tiles-list holders clears stateCache first.
     */
    private int updateMode = 1;
    private OnScrollTopListener scrollListener;
    private ItemCache visibilityFilter;
    private ItemResultListener adViewFactory;
    /**
     * Every LastPlayedViewHolder created is added here under lock, so flushPending can release all
     * of them at once.
     */
    private final ArrayList<LastPlayedViewHolder> pendingHolders = new ArrayList<>();
    private final Object lock = new Object();
    /**
     * Set by flushPending when no last-played holder exists yet; the next last-played bind
     * consumes it by releasing that holder.
     */
    private boolean pendingBind = false;
    private SearchAdHolder.AdClickCallback itemCallbackRef = null;
    /**
     * Decides the premium value in buildDisplayList; init creates one from the application context
     * only when none is set.
     */
    private BillingPrefsStore placeholderSource;
    /**
     * Tiles per row when buildDisplayList splits a TilesGridItem; the default of 2 is replaced
     * from resources in init.
     */
    private int gridColumns = 2;

    /**
     * The rows actually shown; every update path replaces this reference with a new list rather
     * than editing it, so DiffCallback can compare old against new.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Fired only when the first row is a NoResultsItem.
     */
    public interface OnEmptyListener {
        void onEmpty();
    }

    /**
     * In the shown code the argument is true on every call, because the call is guarded by the
     * same SearchErrorItem check it passes.
     */
    public interface OnScrollTopListener {
        void onScrollTop(boolean forward);
    }

    public void setEmptyListener(OnEmptyListener listener) {
        emptyListenerRef = listener;
    }

    /**
     * Passed to SearchAdHolder only at creation, so ad holders created before this call keep the
     * earlier value.
     */
    public void setItemCallback(@Nullable SearchAdHolder.AdClickCallback listener) {
        itemCallbackRef = listener;
    }

    public void setPlaybackChecker(StationMatcher checker) {
        playbackChecker = checker;
    }

    /**
     * Holders receive this value at creation, but the touch lambda set in onCreateViewHolder reads
     * the field at event time, so a later change still affects forwarding of raw touches.
     */
    public void setTouchListener(ListEventListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Shared with the circle, last-played and favourites-circle holders, which get it at creation.
     */
    public void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool) {
        this.recycledViewPool = recycledViewPool;
    }

    /**
     * buildDisplayList dereferences this whenever a LastPlayedItem or FavouritesItem is in the
     * input, and those items receive it again at bind time.
     */
    public void setVisibilityFilter(ItemCache filter) {
        this.visibilityFilter = filter;
    }

    /**
     * Passed to banner holders at creation only.
     */
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateItems(@NonNull ArrayList<ListItem> newList, String action) {
        // Pending cache writes are flushed before rows are replaced, so holders about to be
        // rebound read up-to-date state.
        if (stateCache != null) {
            stateCache.flushPending();
        }
        // Any action other than "swipe" or "notify", including null, falls back to mode 1, since
        // the equals checks are made on the literals.
        if ("swipe".equals(action)) {
            updateMode = 2;
        } else if ("notify".equals(action)) {
            updateMode = 3;
        } else {
            updateMode = 1;
        }

        // The unfiltered list is kept so refreshStatus can run buildDisplayList again later; it is
        // the caller's own list object, not a copy.
        sourceItems = newList;

        newList = buildDisplayList(newList);
        // Flags are stamped on the filtered list, whose items are the same objects as in
        // sourceItems apart from the rows built for tile grids.
        updatePlaybackState(newList);

        // Strict mode makes every WebItem pair count as changed, so web rows rebind on each full
        // update.
        DiffCallback diffCallback = new DiffCallback(items, newList, true);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        // The field is swapped before dispatching, so when RecyclerView reacts to the dispatched
        // notifications the adapter already reports the new count and items.
        items = newList;
        diffResult.dispatchUpdatesTo(this);
        // Read after calculateDiff, since the diff callbacks are what set this flag.
        boolean changed = diffCallback.isChanged();

        if (!items.isEmpty()) {
            ListItem top = items.get(0);
            ListItem secondary = items.size() > 1 ? items.get(1) : null;

            boolean doDelayed = false;
            // A carousel, ad or image row at position 0 or 1 gets a second change notification.
            // For example, an AdBlock first and a QueueItem second posts only
            // notifyItemChanged(0).
            if (top instanceof CarouselBlock || top instanceof AdBlock || top instanceof ImageItem) {
                doDelayed = true;
            }
            boolean doDelayedSecond = false;
            if (secondary instanceof CarouselBlock || secondary instanceof AdBlock || secondary instanceof ImageItem) {
                doDelayedSecond = true;
            }
            if (doDelayed || doDelayedSecond) {
                boolean finalDoDelayed = doDelayed;
                boolean finalDoDelayedSecond = doDelayedSecond;
                // The Handler is bound to the calling thread's looper, so these notifications run
                // after the current message, once the dispatched diff has been handled.
                new Handler().post(() -> {
                    if (finalDoDelayed) {
                        notifyItemChanged(0);
                    }
                    if (finalDoDelayedSecond) {
                        notifyItemChanged(1);
                    }
                });
            }

            // An error row at the top wins over the empty callback; if no scroll listener is set,
            // an error row triggers neither callback.
            if (scrollListener != null && items.get(0) instanceof SearchErrorItem) {
                scrollListener.onScrollTop(items.get(0) instanceof SearchErrorItem);
            } else if (emptyListenerRef != null && items.get(0) instanceof NoResultsItem) {
                emptyListenerRef.onEmpty();
            }
        }

        if (listUpdateListener != null) {
            // State 1 marks this path; refreshPlayback reports 2 and refreshStatus 3.
            listUpdateListener.onStatusUpdate(1, changed, action);
        }
    }

    /**
     * Writes flags straight into the Station objects, so every list holding the same stations sees
     * the change; QueueItem stations get both isPlaying and isFav, while stations inside grouped
     * items get only isPlaying. Does nothing without a checker.
     */
    private void updatePlaybackState(@NonNull ArrayList<ListItem> items) {
        if (playbackChecker == null) return;

        for (ListItem item : items) {
            if (item instanceof QueueItem) {
                QueueItem queueItem = (QueueItem) item;
                // A QueueItem without a station is skipped, while group lists are walked station
                // by station without a null check on each station.
                if (queueItem.station != null) {
                    queueItem.station.isPlaying = playbackChecker.isPlayingStation(queueItem.station);
                    queueItem.station.isFav = playbackChecker.isFavoriteStationUri(queueItem.station.uri);
                }
            } else if (item instanceof GroupItem) {
                GroupItem group = (GroupItem) item;
                ArrayList<Station> groupItems = group.items;
                if (groupItems != null) {
                    for (Station station : groupItems) {
                        station.isPlaying = playbackChecker.isPlayingStation(station);
                    }
                }
            } else if (item instanceof LastPlayedItem) {
                LastPlayedItem group = (LastPlayedItem) item;
                ArrayList<Station> groupItems = group.items;
                if (groupItems != null) {
                    for (Station station : groupItems) {
                        station.isPlaying = playbackChecker.isPlayingStation(station);
                    }
                }
            } else if (item instanceof FavouritesItem) {
                FavouritesItem group = (FavouritesItem) item;
                ArrayList<Station> groupItems = group.items;
                if (groupItems != null) {
                    for (Station station : groupItems) {
                        station.isPlaying = playbackChecker.isPlayingStation(station);
                    }
                }
            }
        }
    }

    /**
     * Builds a new list from the input without changing the input list, although it does change
     * the items themselves through setPosition and prepareAdItem.
     */
    private ArrayList<ListItem> buildDisplayList(@NonNull ArrayList<ListItem> oldList) {
        ArrayList<ListItem> newList = new ArrayList<>();

        // premium is 0 without billing data, 1 when hasNoAdsPurchase is true, and 2 otherwise;
        // every item receives this value through setPosition.
        int premium = 0;
        if (placeholderSource != null && !placeholderSource.isEmpty()) {
            premium = placeholderSource.hasNoAdsPurchase() ? 1 : 2;
        }
        // prefs is set only by init, so this line needs init to have run.
        boolean adsReady = prefs.isAdsInitDone();

        // pos counts every input item, including skipped ads, so pos - 1 always indexes the item
        // before this one in the input list.
        int pos = -1;
        for (ListItem item : oldList) {
            pos++;
            item.setPosition(premium);
            if (item instanceof AdBlock) {
                // Ad blocks are dropped until ads init is done; once it is done they are sized
                // here with no position, and the bind records the position later.
                if (!adsReady) {
                    continue;
                }
                prepareAdItem(item, null);
            }

            // Span 1 rows show unless premium is 1, span 2 rows show only when premium is 1, and
            // any other span always shows. With premium 1, a span 1 variant is hidden and its span
            // 2 variant shown.
            switch (item.getSpanCount()) {
                case 1:
                    if (premium == 2 || premium == 0) {
                        newList.add(item);
                    }
                    break;
                case 2:
                    if (premium == 1) {
                        newList.add(item);
                    }
                    break;
                default:
                    newList.add(item);
                    break;
            }

            // Remove Header if Last Played was cleared for this section
            if (item instanceof LastPlayedItem) {
                // Applies only if the item passed the span filter; if it was never added, remove
                // returns false and the header above it stays.
                if (!visibilityFilter.hasRecentItems()) {
                    if (newList.remove(item)) {
                        ListItem prev = null;
                        try {
                            // At pos 0 this index is -1 and the get throws; the exception is
                            // swallowed, so prev stays null and no header is removed.
                            prev = oldList.get(pos - 1);
                        } catch (Exception ignore) {
                        }
                        if (prev instanceof LegacyTitleItem) {
                            // remove drops the first element equal to prev, which is the header
                            // already added just before this item.
                            newList.remove(prev);
                        }
                    }
                }
            }

            // Remove Header if Favourites was cleared for this section
            if (item instanceof FavouritesItem) {
                if (!visibilityFilter.hasItems()) {
                    if (newList.remove(item)) {
                        ListItem prev = null;
                        try {
                            prev = oldList.get(pos - 1);
                        } catch (Exception ignore) {
                        }
                        if (prev instanceof LegacyTitleItem) {
                            newList.remove(prev);
                        }
                    }
                }
            }

            // Split the grid into rows of gridColumns items each
            if (item instanceof TilesGridItem) {
                // The grid row itself is never shown: it is removed if the span filter added it
                // and replaced by ItemListBlock rows. A grid with no tiles leaves no rows at all.
                newList.remove(item);
                TilesGridItem tilesGridItem = (TilesGridItem) item;

                int count = gridColumns;
                if (tilesGridItem.items != null && !tilesGridItem.items.isEmpty()) {
                    ItemListBlock listBlock = new ItemListBlock();
                    // Top padding goes only on the first row. For example, 5 tiles with 2 columns
                    // give rows of 2, 2 and 1 tiles, and only the first gets the top value.
                    if (item.padding != null && item.padding.top != null) {
                        listBlock.padding = new Padding();
                        listBlock.padding.top = item.padding.top;
                    }
                    listBlock.items = new ArrayList<>();
                    listBlock.style = tilesGridItem.style;

                    int tilesAdded = 0;
                    for (Object block : tilesGridItem.items) {
                        listBlock.items.add(block);
                        tilesAdded++;
                        // tilesAdded is at least 1 after the increment, so only the modulo decides when
                        // a row is closed.
                        if (tilesAdded > 0 && tilesAdded % count == 0) {
                            newList.add(listBlock);
                            listBlock = new ItemListBlock();
                            listBlock.items = new ArrayList<>();
                            listBlock.style = tilesGridItem.style;
                        }
                    }

                    // A remainder row is added only when tiles are left over, so an exact multiple
                    // of gridColumns makes no empty last row.
                    if (!listBlock.items.isEmpty()) {
                        newList.add(listBlock);
                    }

                    if (item.padding != null && item.padding.bottom != null) {
                        // At least one row was just appended, so the last element is this grid's
                        // final ItemListBlock and gets the bottom padding.
                        listBlock = (ItemListBlock) newList.get(newList.size() - 1);
                        // a single row already carries the top padding
                        if (listBlock.padding == null) {
                            listBlock.padding = new Padding();
                        }
                        listBlock.padding.bottom = item.padding.bottom;
                        listBlock.style = tilesGridItem.style;
                    }
                }
            }
        }

        return newList;
    }

    /**
     * Compares the shown rows with a new list and records in changed whether anything differed in
     * identity or hash. Rows forced to rebind by type alone do not set the flag.
     */
    private static class DiffCallback extends DiffUtil.Callback {

        private final ArrayList<ListItem> oldList;
        private final ArrayList<ListItem> newList;
        /**
         * Affects only WebItem pairs: strict treats them as always changed, non-strict compares
         * their toString values.
         */
        private final boolean strict;
        private boolean changed = false;

        DiffCallback(ArrayList<ListItem> oldList, ArrayList<ListItem> newList, boolean strict) {
            this.oldList = oldList;
            this.newList = newList;
            this.strict = strict;
            // A size difference marks the lists as changed before DiffUtil calls any other method.
            markChanged(getNewListSize() != getOldListSize());
        }

        /**
         * The flag only ever moves from false to true, so one difference anywhere makes the whole
         * diff report changed.
         */
        private void markChanged(boolean state) {
            if (!changed && state) {
                changed = true;
            }
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ListItem newItem = newList.get(newItemPosition);
            ListItem oldItem = oldList.get(oldItemPosition);

            if (newItem instanceof WebItem && oldItem instanceof WebItem) {
                if (strict) {
                    return false;
                } else {
                    return TextUtils.equals(newItem.toString(), oldItem.toString());
                }
            } else if (newItem instanceof GroupItem && oldItem instanceof GroupItem) {
                return false;
            } else if (newItem instanceof LastPlayedItem && oldItem instanceof LastPlayedItem) {
                return false;
            } else if (newItem instanceof FavouritesItem && oldItem instanceof FavouritesItem) {
                return false;
            } else if (newItem instanceof SimpleBlock && oldItem instanceof SimpleBlock) {
                return false;
            } else if (newItem instanceof DividerItem && oldItem instanceof DividerItem) {
                return true;
            } else if (newItem instanceof LoaderItem && oldItem instanceof LoaderItem) {
                return true;
            } else if (newItem instanceof ItemListBlock && oldItem instanceof ItemListBlock) {
                // Tile rows use equals, so two rows built from equal tile data are kept without a
                // rebind.
                return newItem.equals(oldItem);
            } else {
                // Every other type compares stableHash, and only this branch and a class mismatch
                // feed the changed flag.
                boolean isSame = newItem.stableHash() == oldItem.stableHash();
                markChanged(!isSame);
                return isSame;
            }
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            ListItem newItem = newList.get(newItemPosition);
            ListItem oldItem = oldList.get(oldItemPosition);

            boolean isSame = newItem.getClass().getName().equals(oldItem.getClass().getName());
            markChanged(!isSame);
            return isSame;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        public boolean isChanged() {
            return changed;
        }
    }

    /**
     * Must run before updateItems or refreshStatus, because buildDisplayList reads prefs and
     * placeholderSource.
     */
    public void init(Context context) {
        // Sets the tile count per row for the next buildDisplayList; rows already built keep their
        // old split until the list is rebuilt.
        gridColumns = context.getResources().getInteger(R.integer.grid_colum_num);
        if (stationViewFactory != null) {
            stationViewFactory.refreshDirection(context);
        }
        if (placeholderSource == null) {
            placeholderSource = new BillingPrefsStore(context.getApplicationContext());
        }
        prefs = Prefs.getInstance(context);
    }

    /**
     * If last-played holders exist, they are all released now and any deferred request is
     * cancelled; otherwise the request is deferred through pendingBind to the next last-played
     * bind. The lock guards pendingHolders against additions from onCreateViewHolder.
     */
    public void flushPending() {
        synchronized (lock) {
            if (pendingHolders.size() > 0) {
                for (LastPlayedViewHolder holder : pendingHolders) {
                    holder.release();
                }
                pendingBind = false;
            } else {
                pendingBind = true;
            }
        }
    }

    public void setItemAnimator(DefaultItemAnimator itemAnimator) {
        this.itemAnimator = itemAnimator;
    }

    @Nullable
    public AdBlock prepareAdItem(@Nullable ListItem item, Integer position) {
        if (item instanceof AdBlock) {
            AdBlock banner = (AdBlock) item;

            if (position != null) {
                banner.posOnList = position;
            }

            // A banner without a size takes the provider's size and becomes adaptive; with no
            // provider it stays without a size until the BANNER fallback below.
            if (banner.adSize == null) {
                if (adSizeProvider != null) {
                    banner.adSize = adSizeProvider.getAdSize();
                    banner.isAdaptive = true;
                }
            }

            // Adaptive banners compare their stored size with the provider's current one by string
            // form and take the new size when they differ, so a changed width reaches the ad on
            // the next bind.
            if (banner.isAdaptive && banner.adSize != null) {
                AdSize computedSize = adSizeProvider.getAdSize();
                if (computedSize != null) {
                    if (!banner.adSize.toString().equals(computedSize.toString())) {
                        banner.adSize = computedSize;
                    }
                }
            }

            // Fixed fallback, so a banner leaves here with a non-null size.
            if (banner.adSize == null) {
                banner.adSize = AdSize.BANNER;
            }

            return banner;
        }
        return null;
    }

    /**
     * Empties the lists in place, which also empties the list the caller last passed to
     * updateItems, because sourceItems holds that very object.
     */
    public void release() {
        sourceItems.clear();
        items.clear();
        if (adController != null) {
            adController.release();
        }
        if (stateCache != null) {
            stateCache.clear();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // With stable IDs on, RecyclerView uses this key to match rows across changes.
        return items.get(position).stableKey();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item picks its own view type; the negative codes it returns must match the cases in
        // onCreateViewHolder.
        return items.get(position).viewType(position);
    }

    /**
     * Empties the list while the adapter is detached, so the next update inserts every item.
     */
    public void clearItems() {
        items = new ArrayList<>();
        // Replaced rather than cleared, so the caller's list from updateItems keeps its contents,
        // unlike in release.
        sourceItems = new ArrayList<>();
    }

    /**
     * Each AdBlock row is rebound, which runs prepareAdItem again with its position and may resize
     * the banner; pos tracks the index of each row.
     */
    public void refreshAdItems() {
        if (items != null && !items.isEmpty()) {
            int pos = 0;
            for (ListItem item : items) {
                if (item instanceof AdBlock) {
                    notifyItemChanged(pos);
                }
                pos++;
            }
        }
    }

    /**
     * Only QueueItem rows are collected, in display order; a QueueItem without a station adds a
     * null.
     */
    public ArrayList<Station> getStations() {
        ArrayList<Station> stations = new ArrayList<>();
        for (ListItem item : items) {
            if (item instanceof QueueItem) {
                stations.add(((QueueItem) item).station);
            }
        }
        return stations;
    }

    /**
     * The last unfiltered input from updateItems, used by refreshStatus and refreshPlayback.
     */
    private ArrayList<ListItem> sourceItems = new ArrayList<>();

    /**
     * Rebuilds the shown rows from sourceItems, for example after the purchase state or
     * visibilityFilter has changed, without a new feed.
     */
    public void refreshStatus() {
        updateMode = 3;

        ArrayList<ListItem> newList = buildDisplayList(sourceItems);

        // Non-strict, so web rows whose toString is unchanged are not reloaded by a status
        // refresh.
        DiffCallback diffCallback = new DiffCallback(items, newList, false);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        items = newList;
        diffResult.dispatchUpdatesTo(this);

        if (listUpdateListener != null) {
            listUpdateListener.onStatusUpdate(3, diffCallback.isChanged(), "status_update");
        }

        // Runs after the new rows are dispatched, so existing ad views refresh against the rebuilt
        // list.
        if (adController != null) {
            adController.refreshAll();
        }
    }

    /**
     * Rebinds row 0 only when it is an error row; other top rows are left alone.
     */
    public void refreshTopItem() {
        if (items.size() > 0) {
            if (items.get(0) instanceof SearchErrorItem) {
                notifyItemChanged(0);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);

        if (holder instanceof SearchHeaderHolder) {
            ((SearchHeaderHolder) holder).bind((LegacyTitleItem) item, position);
        } else if (holder instanceof SearchCirclesHeaderHolder) {
            ((SearchCirclesHeaderHolder) holder).bind((LegacyItem) item, position);
        } else if (holder instanceof LoaderHolder) {
            // nothing to bind
        } else if (holder instanceof SearchSuggestHolder) {
            ((SearchSuggestHolder) holder).bind((SearchHistoryItem) item);
        } else if (holder instanceof TagListHolder) {
            ((TagListHolder) holder).bind((TagListItem) item);
        } else if (holder instanceof SearchStationHolder) {
            ((SearchStationHolder) holder).bind((QueueItem) item, showLabels);
        } else if (holder instanceof MoreHolder) {
            ((MoreHolder) holder).bind((TitleLinkItem) item);
        } else if (holder instanceof NoResultsHolder) {
            ((NoResultsHolder) holder).setItem((NoResultsItem) item);
        } else if (holder instanceof PlaceholderViewHolder) {
            ((PlaceholderViewHolder) holder).bind((SearchErrorItem) item);
        } else if (holder instanceof SearchBannerHolder) {
            ((SearchBannerHolder) holder).bind((CarouselBlock) item, position);
        } else if (holder instanceof SearchCirclesHolder) {
            GroupItem groupItem = (GroupItem) item;
            if (updateMode == 2 && stateCache != null) {
                stateCache.clear();
            }
            ((SearchCirclesHolder) holder).bind(groupItem, position);
        } else if (holder instanceof SimpleViewHolder) {
            ((SimpleViewHolder) holder).bind((LabelButtonItem) item);
        } else if (holder instanceof LastPlayedViewHolder) {
            if (updateMode == 2 && stateCache != null) {
                stateCache.clear();
            }
            LastPlayedItem data = (LastPlayedItem) item;
            // The item receives visibilityFilter before binding, just as the filter decided in
            // buildDisplayList whether the row is shown.
            data.setItems(visibilityFilter);
            LastPlayedViewHolder h = (LastPlayedViewHolder) holder;
            // The third argument is true only in swipe mode.
            h.bindData(data, position, updateMode == 2);
            h.setItemAnimator(itemAnimator);
            // A deferred release from flushPending is consumed by the first last-played bind only,
            // and the flag is cleared first.
            if (pendingBind) {
                pendingBind = false;
                h.release();
            }
        } else if (holder instanceof LastPlayedCirclesHolder) {
            if (updateMode == 2 && stateCache != null) {
                stateCache.clear();
            }
            FavouritesItem data = (FavouritesItem) item;
            data.setItems(visibilityFilter);
            ((LastPlayedCirclesHolder) holder).bind(data, position, updateMode == 2);
        } else if (holder instanceof SearchAdHolder) {
            // Binding records the row position on the banner and settles its size again; if item
            // is not an AdBlock, nothing is bound.
            AdBlock banner = prepareAdItem(item, position);
            if (banner != null) {
                ((SearchAdHolder) holder).bind(banner, position);
            }
        } else if (holder instanceof DividerViewHolder) {
            // nothing to bind
        } else if (holder instanceof ExploreHtmlHolder) {
            ((ExploreHtmlHolder) holder).bind((WebItem) item, hostFragment, position);
        } else if (holder instanceof SuggestViewHolder) {
            ((SuggestViewHolder) holder).bind((SearchTitleItem) item);
        } else if (holder instanceof SpacerViewHolder) {
            ((SpacerViewHolder) holder).updateHeight((SpacerItem) item);
        } else if (holder instanceof SearchTilesHolder) {
            ((SearchTilesHolder) holder).bind((PaddedItemsBlock) item);
        } else if (holder instanceof ExploreVideoHolder) {
            ((ExploreVideoHolder) holder).bind((ImageItem) item, position);
        } else if (holder instanceof LabelHolder) {
            ((LabelHolder) holder).bind((ContentItem) item, position);
        } else if (holder instanceof PlaceholderHolder) {
            ((PlaceholderHolder) holder).bind((InfoWithButtonItem) item);
        } else if (holder instanceof SearchButtonHolder) {
            ((SearchButtonHolder) holder).setItem((SearchButtonItem) item);
        } else if (holder instanceof ActionsBarViewHolder) {
            ((ActionsBarViewHolder) holder).bind((SimpleBlock) item);
        } else if (holder instanceof SearchSmallHeaderHolder) {
            ((SearchSmallHeaderHolder) holder).bind((TitleResItem) item);
        } else if (holder instanceof SearchTilesListHolder) {
            if (updateMode == 2 && stateCache != null) {
                stateCache.clear();
            }
            ((SearchTilesListHolder) holder).bind((ButtonGroupBlock) item);
        } else if (holder instanceof TilesGridHolder) {
            ((TilesGridHolder) holder).bindGrid((TilesGridItem) item);
        } else if (holder instanceof TilesGridRowHolder) {
            ((TilesGridRowHolder) holder).bind((ItemListBlock) item);
        }

        // Holders extending BaseStateHolder get onBind after their type-specific bind, paired with
        // onRecycled in onViewRecycled.
        if (holder instanceof BaseStateHolder) {
            ((BaseStateHolder) holder).onBind();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case -20:
                holder = SearchStationHolder.create(parent, touchListener, getItemCache(parent.getContext()), adViewFactory);
                break;
            case -7:
                holder = SearchHeaderHolder.create(parent, touchListener);
                break;
            case -11:
                holder = LoaderHolder.create(parent);
                break;
            case -14:
                holder = SearchSuggestHolder.create(parent, touchListener);
                break;
            case -17:
                holder = SuggestViewHolder.create(parent, touchListener);
                break;
            case -16:
                holder = PlaceholderViewHolder.create(parent, touchListener);
                break;
            case -19:
                holder = SpacerViewHolder.create(parent);
                break;
            case -21:
                holder = TagListHolder.create(parent, touchListener);
                break;
            case -12:
                holder = MoreHolder.create(parent, touchListener);
                break;
            case -13:
                holder = NoResultsHolder.create(parent, touchListener);
                break;
            case -2:
                holder = SearchBannerHolder.Companion.create(parent, touchListener, lifecycleOwner);
                break;
            case -4:
                holder = SearchCirclesHolder.create(parent, touchListener, recycledViewPool, stateCache);
                break;
            case -24:
                holder = SearchCirclesHeaderHolder.create(parent, touchListener);
                break;
            case -5:
                // Each holder of this type is registered under lock so flushPending can find it.
                holder = LastPlayedViewHolder.create(parent, touchListener, recycledViewPool, stateCache);
                synchronized (lock) {
                    pendingHolders.add((LastPlayedViewHolder) holder);
                }
                break;
            case -3:
                holder = LastPlayedCirclesHolder.create(parent, touchListener, recycledViewPool, stateCache);
                break;
            case -18:
                holder = SimpleViewHolder.create(parent, touchListener);
                break;
            case -1:
                // this::notifyItemChanged lets the ad holder ask for a rebind of a row; the ad
                // cache is created lazily from this parent's context.
                holder = SearchAdHolder.create(parent, getAdViewCache(parent.getContext()), false, itemCallbackRef, this::notifyItemChanged, false);
                break;
            case -8:
                holder = ExploreHtmlHolder.create(parent, getHtmlRenderer());
                break;
            case -25:
                holder = ActionsBarViewHolder.create(parent, touchListener);
                break;
            case -26:
                holder = SearchSmallHeaderHolder.create(parent, touchListener);
                break;
            case -22:
                holder = SearchTilesHolder.create(parent, touchListener);
                break;
            case -27:
                holder = SearchTilesListHolder.create(parent, touchListener, stateCache);
                break;
            case -23:
                holder = ExploreVideoHolder.Companion.create(parent, touchListener, getVideoViewCache());
                break;
            case -10:
                holder = LabelHolder.create(parent, touchListener);
                break;
            case -9:
                holder = PlaceholderHolder.create(parent, touchListener);
                break;
            case -15:
                holder = SearchButtonHolder.Companion.create(parent, touchListener);
                break;
            case -6:
                holder = DividerViewHolder.create(parent);
                break;
            case -28:
                holder = TilesGridHolder.create(parent, touchListener);
                break;
            case -29:
                holder = TilesGridRowHolder.create(parent, touchListener);
                break;
        }

        if (holder != null) {
            // Every touch on a row goes to touchListener, read at event time; returning false
            // leaves the event unconsumed, so the row's own click handling still runs.
            holder.itemView.setOnTouchListener((v, event) -> {
                if (touchListener != null) {
                    touchListener.onTouch(event);
                }
                return false;
            });
        }

        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Pairs with the onBind call made at the end of onBindViewHolder.
        super.onViewRecycled(holder);
        if (holder instanceof BaseStateHolder) {
            ((BaseStateHolder) holder).onRecycled();
        }
    }

    @NonNull
    private StationItemViewBasic.ItemCache getItemCache(Context context) {
        if (stationViewFactory == null) {
            stationViewFactory = new StationItemViewBasic.ItemCache(context);
        }
        return stationViewFactory;
    }

    @NonNull
    private AdViewCache getAdViewCache(@NonNull Context context) {
        if (adController == null) {
            adController = new AdViewCache(context);
        }
        return adController;
    }

    @NonNull
    private HtmlRenderer getHtmlRenderer() {
        if (htmlRenderer == null) {
            // hostFragment is captured at creation, so setHostFragment must come before the
            // first web item is created.
            htmlRenderer = new HtmlRenderer(hostFragment);
        }
        return htmlRenderer;
    }

    @NonNull
    private VideoHolderCache getVideoViewCache() {
        if (videoHolderCache == null) {
            // Same capture of hostFragment as the HTML renderer.
            videoHolderCache = new VideoHolderCache(hostFragment);
        }
        return videoHolderCache;
    }

    /**
     * Restamps playing and favourite flags on the shown rows without rebuilding them from the
     * source list.
     */
    public void refreshPlayback() {
        updateMode = 3;

        ArrayList<ListItem> items = this.items;
        ArrayList<ListItem> newList = new ArrayList<>();
        // QueueItem rows are rebuilt around cloned stations, so new flags land on new objects
        // while old rows keep their values for the diff; only the station field is carried over.
        // Other rows are reused, so their stations are updated in place.
        for (ListItem item : items) {
            if (item instanceof QueueItem) {
                QueueItem queueItem = new QueueItem();
                Station station = ((QueueItem) item).station;
                queueItem.station = station != null ? (Station) station.clone() : null;
                newList.add(queueItem);
            } else {
                newList.add(item);
            }
        }

        updatePlaybackState(newList);

        // Non-strict, matching refreshStatus, so web rows are not reloaded by a playback change.
        DiffCallback diffCallback = new DiffCallback(this.items, newList, false);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        this.items = newList;
        diffResult.dispatchUpdatesTo(this);
        // The source list that refreshStatus rebuilds from gets the same state, once the diff has
        // read the old rows.
        updatePlaybackState(sourceItems);

        if (listUpdateListener != null) {
            // State 2 marks a playback refresh.
            listUpdateListener.onStatusUpdate(2, diffCallback.isChanged(), "status_update");
        }
    }

    /**
     * Fans out to each cache that has been created; caches never created are skipped.
     */
    public void onPause() {
        if (adController != null) {
            adController.pauseAll();
        }
        if (htmlRenderer != null) {
            htmlRenderer.pauseAll();
        }
        if (videoHolderCache != null) {
            videoHolderCache.pauseAll();
        }
    }

    public void onResume() {
        if (adController != null) {
            adController.resumeAll();
        }
        if (htmlRenderer != null) {
            htmlRenderer.resumeAll();
        }
        if (videoHolderCache != null) {
            videoHolderCache.resumeAll();
        }
    }

    /**
     * Destroys views held by the caches but keeps the cache objects, so lazy getters return them
     * again afterwards.
     */
    public void onDestroy() {
        if (adController != null) {
            adController.destroyViews();
        }
        if (htmlRenderer != null) {
            htmlRenderer.destroyAll();
        }
        if (videoHolderCache != null) {
            videoHolderCache.releaseAll();
        }
    }

    /**
     * Holders keep the cache they were created with, so replacing it later does not reach existing
     * holders.
     */
    public void setStateCache(@Nullable CacheManager stateCache) {
        this.stateCache = stateCache;
    }

    /**
     * Also passed to each ExploreHtmlHolder bind, so bound web rows see the current value even
     * though the renderer and video cache keep the one from creation.
     */
    public void setHostFragment(BasicModernListFragment hostFragment) {
        this.hostFragment = hostFragment;
    }

    public SearchModernAdapter() {
        // Stable IDs must be set before RecyclerView registers as an observer, which is why this
        // sits in the constructor.
        setHasStableIds(true);
    }

    public void setAdSizeProvider(AdSizeProvider adSizeProvider) {
        this.adSizeProvider = adSizeProvider;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void setAdViewFactory(ItemResultListener adViewFactory) {
        this.adViewFactory = adViewFactory;
    }

    public void setListUpdateListener(OnStatusUpdateListener listUpdateListener) {
        this.listUpdateListener = listUpdateListener;
    }

    public void setScrollListener(OnScrollTopListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * state is 1 for updateItems, 2 for refreshPlayback and 3 for refreshStatus;
     * updatedCurrentList is the diff's changed flag, and source is the action string or
     * "status_update".
     */
    public interface OnStatusUpdateListener {
        void onStatusUpdate(int state, boolean updatedCurrentList, String source);
    }
}
