/*
 * Turns the station rows of a database cursor into one RecyclerView list that mixes a header,
 * station cards, a loading placeholder and ad slots, and keeps that list in step with the screen
 * through DiffUtil. configure supplies the collaborators; the playback checker from it is used by
 * swapCursor and refreshPlaying on each station. changeCursor or replaceCursor call swapCursor,
 * which reads and sorts the stations and calls buildItemList to add the placeholder, header and
 * ads. The result is diffed against the shown list and dispatched. The shared items list is what
 * getItemCount, getItemId, getItemViewType and onBindViewHolder read, and getItemViewType depends
 * on the column count set by setLayoutMode.
 */
package app.dash;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.bugsnag.android.Severity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.managers.queue.QueueManager;
import com.hv.galsarel.proto.ItemResultListener;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.prefs.Prefs;

import app.ads.FavoriteAdParams;
import app.ads3.AdViewCache;
import app.ads3.CacheManager;
import util.log.LogHelper;
import logging2.Logger;
import app.radio.RadioStationBase;
import app.search.holder.SearchAdHolder;
import app.station.AdSizeProvider;
import app.station.ItemCache;
import app.storage.Station;
import app.holders.BaseStateHolder;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class DashAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LogHelper.TagBuilder logger = LogHelper.create("DashAdapter");
    /**
     * List that is on screen. Diff-based updates replace it with a new list, while
     * setHeaderVisible, removeAds and changeCursor(null) change it in place and then notify.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Sorted stations from the last cursor read; buildItemList starts from this list.
     */
    private final ArrayList<Object> cursorItems = new ArrayList<>();

    /**
     * Handed to the header holder when it is created; sharedPool is only exposed through its
     * getter.
     */
    private final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    private final RecyclerView.RecycledViewPool sharedPool = new RecyclerView.RecycledViewPool();

    private AdViewCache adViewCache;
    /**
     * Shared by every ad holder this adapter creates; resetAds destroys what it holds.
     */
    private final AdCache adPool = new AdCache();
    /**
     * Flushed before each cursor swap and passed to the header holder.
     */
    private final CacheManager cacheManager = new CacheManager();

    private boolean compact = true;
    /**
     * Stays false until a cursor has been applied, so getItemCount reports zero and nothing is
     * drawn before the first load.
     */
    private boolean dataLoaded = false;

    private ItemCache adsProvider;

    @Nullable
    private RecyclerView recyclerView;

    private int columns;
    /**
     * 2 sorts stations by name A to Z, 3 sorts Z to A, any other value sorts by stored position.
     */
    private int sortMode = 1;

    @Nullable
    private StationFilter playbackChecker;
    private FavActionListener dashListener;
    private ItemResultListener themeProvider;
    private OnItemActionListener adListener;
    private DefaultItemAnimator headerItemAnimator;
    private AdSizeProvider adSizeProvider;
    private boolean hasAd = false;
    /**
     * Passed to the header on each bind; setLoading sets it.
     */
    private boolean showSearchAd = false;
    private FavConfig favConfig;
    private Cursor cursor;
    private QueueManager queueManager;
    private boolean showHeader;
    private Availability adsEnabledChecker;
    private AdInserter adInjector;

    @Nullable
    private ParamsProvider paramsProvider;
    @Nullable
    private SearchAdHolder.AdClickCallback adClickCallback;
    private ItemsListener itemsListener;

    public DashAdapter() {
        // Stable ids require getItemId to give each shown entry a distinct, lasting id.
        setHasStableIds(true);
    }

    /**
     * Only pairs of stations are ordered; any other pair compares equal. In every mode a station
     * with a null name sorts before a named one.
     */
    private void sortItems(ArrayList<Object> list) {
        Collections.sort(list, (o1, o2) -> {
            if (o1 instanceof Station && o2 instanceof Station) {
                final Station s1 = (Station) o1;
                final Station s2 = (Station) o2;
                if (s1.name != null && s2.name == null) {
                    return 1;
                }
                if (s1.name == null && s2.name != null) {
                    return -1;
                }
                // The arrow cases do not fall through. With both names null in mode 2 or 3 the
                // case block ends without returning, and the comparator reaches the final return
                // 0.
                switch (sortMode) {
                    case 2 -> {
                        if (s1.name != null) {
                            return s1.name.compareToIgnoreCase(s2.name);
                        }
                    }
                    case 3 -> {
                        if (s1.name != null) {
                            // The sign is inverted for descending order. For "b" against "a",
                            // compareToIgnoreCase is positive, and times -1 it becomes negative,
                            // so "b" comes first.
                            return s1.name.compareToIgnoreCase(s2.name) * -1;
                        }
                    }
                    default -> {
                        return s1.position.compareTo(s2.position);
                    }
                }
            }
            return 0;
        });
    }

    /**
     * Returns null when the same cursor is passed again, so the caller closes nothing. Otherwise
     * it returns the previous cursor for the caller to close.
     */
    private @Nullable Cursor swapCursor(@Nullable Cursor cursor) {
        if (cursor == this.cursor) {
            return null;
        }
        if (cacheManager != null) {
            cacheManager.flushPending();
        }
        final Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        // Taken before reading. A zero count on the very first load triggers a full refresh below
        // instead of a header rebind.
        int count = cursor != null ? cursor.getCount() : 0;
        ArrayList<Object> items = new ArrayList<>();
        // A closed or empty cursor leaves the list empty, and buildItemList then shows the loading
        // placeholder.
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Rows that do not map to a Station are skipped.
                        final Station item = BaseEntry.fromCursor(cursor, Station.class);
                        if (item != null) {
                            // Whether a station is playing is fixed at read time; refreshPlaying
                            // recomputes it later.
                            item.isPlaying = playbackChecker.matches(item);
                            items.add(item);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // If reading fails partway through, the stations already read are kept and the
                // failure is logged as a warning.
                Logger.logError(e, Severity.WARNING);
            }
        }
        sortItems(items);
        cursorItems.clear();
        cursorItems.addAll(items);

        final ArrayList<Object> cache = buildItemList();
        // The old list must stay in place until the diff is computed, because the diff compares
        // old and new by index.
        final DiffCallback diff = new DiffCallback(this.items, cache);
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(diff);
        this.items = cache;

        result.dispatchUpdatesTo(this);

        // On the first load of an empty cursor the whole list is redrawn. Otherwise position 0,
        // the header, is rebound, because its binding depends on the card count.
        if (count == 0 && !dataLoaded) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(0);
        }
        dataLoaded = true;
        if (itemsListener != null) {
            // Reports whether any stations were read from the cursor.
            itemsListener.onItemsChanged(!cursorItems.isEmpty());
        }
        return oldCursor;
    }

    /**
     * For three stations the result is [Header, s1, s2, s3] before ads are added; for none it is
     * [Header, Loading].
     */
    private ArrayList<Object> buildItemList() {
        sortItems(cursorItems);
        ArrayList<Object> cache = new ArrayList<>(cursorItems);
        if (cache.isEmpty()) {
            cache.add(new LoadingItem());
        }
        // Any empty list has already received a LoadingItem by this point, so this condition is
        // true and the header goes to index 0 in every case.
        if (!cache.isEmpty() || showHeader) {
            cache.add(0, new HeaderItem());
        }

        final boolean available = adsEnabledChecker != null && adsEnabledChecker.isEnabled();
        if (available && adInjector != null) {
            // The list and the current ad parameters go to the injector before the list is
            // returned. This step needs a params provider from configure.
            adInjector.insertAds(cache, paramsProvider.getParams());
        }

        return cache;
    }

    /**
     * Returns whether the flag changed, even when nothing in the list moved. When hiding, the
     * header is dropped only while there are no cards. When showing, a header is added at index 0
     * unless one is already there.
     */
    public boolean setHeaderVisible(boolean visible, @NonNull RecyclerView rv) {
        boolean changed = showHeader != visible;
        showHeader = visible;
        if (changed) {
            if (!visible) {
                final int count = countCards();
                boolean removed = false;
                for (Object item : items) {
                    if (item instanceof HeaderItem && count == 0) {
                        // The loop breaks right after the removal, so the for-each iterator is
                        // never advanced over the changed list.
                        items.remove(item);
                        removed = true;
                        break;
                    }
                }
                // the header is only removed while there are no cards; otherwise nothing is refreshed
                if (!removed) {
                    return changed;
                }
            } else if (items.size() > 0) {
                // A header is already first, so the flag is updated with no redraw.
                if (items.get(0) instanceof HeaderItem) {
                    return changed;
                }
                items.add(0, new HeaderItem());
            } else {
                items.add(0, new HeaderItem());
            }

            notifyDataSetChanged();
            // Posted so the margins are fixed after the RecyclerView has laid out the rebound
            // holders at positions 0 and 1.
            rv.post(this::refreshMargins);
        }
        return changed;
    }

    /**
     * The mode is always stored. Without notifyChanged, or if the mode is the same, the list is
     * re-sorted only at the next rebuild.
     */
    public void setSortMode(int mode, boolean notifyChanged) {
        boolean changed = mode != sortMode;
        sortMode = mode;
        if (notifyChanged && changed) {
            ArrayList<Object> cache = buildItemList();
            final DiffCallback diff = new DiffCallback(this.items, cache);
            final DiffUtil.DiffResult result = DiffUtil.calculateDiff(diff);
            items = cache;
            result.dispatchUpdatesTo(this);
        }
    }


    /**
     * Stores the collaborators without redrawing anything. The ad view cache is built from the
     * first context only, and later calls keep it.
     */
    public void configure(
            StationFilter playbackChecker,
            FavConfig favConfig,
            FavActionListener dashListener,
            ItemResultListener themeProvider,
            boolean showHeader,
            @Nullable AdInserter adInjector,
            @Nullable Availability adsEnabled,
            @NonNull ParamsProvider paramsProvider,
            @Nullable SearchAdHolder.AdClickCallback adClickCallback,
            @NonNull Context context,
            QueueManager queueManager
    ) {
        this.adsEnabledChecker = adsEnabled;
        this.adInjector = adInjector;
        this.playbackChecker = playbackChecker;
        this.favConfig = favConfig;
        this.dashListener = dashListener;
        this.themeProvider = themeProvider;
        this.showHeader = showHeader;
        this.paramsProvider = paramsProvider;
        this.adClickCallback = adClickCallback;
        this.queueManager = queueManager;
        if (adViewCache == null) {
            adViewCache = new AdViewCache(context);
        }
    }

    public void changeCursor(@Nullable Cursor cursor) {
        changeCursor(cursor, null);
    }

    /**
     * For a non-null cursor, the cursor is swapped, the replaced cursor is closed, and then the
     * callback runs. For null, the shown list is emptied and fully redrawn; the current cursor is
     * neither replaced nor closed.
     */
    public void changeCursor(@Nullable Cursor cursor, @Nullable Runnable onChanged) {
        if (cursor != null) {
            Cursor oldCursor = swapCursor(cursor);
            if (oldCursor != null) {
                oldCursor.close();
            }
            if (onChanged != null) {
                onChanged.run();
            }
        } else {
            items.clear();
            notifyDataSetChanged();
            if (onChanged != null) {
                onChanged.run();
            }
        }
        // Set in both branches so that getItemCount reports the new contents.
        dataLoaded = true;
    }

    /**
     * Unlike changeCursor, null goes through swapCursor. The list then becomes header plus loading
     * placeholder rather than empty, and the old cursor is closed.
     */
    public void replaceCursor(@Nullable Cursor cursor) {
        Cursor oldCursor = swapCursor(cursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    /**
     * Only the header reads this flag, so only position 0 is rebound.
     */
    public void setLoading(boolean b) {
        showSearchAd = b;
        notifyItemChanged(0);
    }

    /**
     * Affects only the header holder. In three-column mode the margin is zero. Otherwise the
     * margin is minus the grid spacing, so the row extends past the grid padding. The leftMargin
     * checks keep each margin from being applied twice.
     */
    public void applyCardMargins(@Nullable RecyclerView.ViewHolder holder) {
        if (holder instanceof FavHorizontalHolder) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (columns == 3 && params.leftMargin != 0) {
                params.setMarginStart(0);
                params.leftMargin = 0;
                holder.itemView.setLayoutParams(params);
            } else if (columns != 3 && params.leftMargin == 0) {
                int leftMargin = -holder.itemView.getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
                params.setMarginStart(leftMargin);
                params.leftMargin = leftMargin;
                holder.itemView.setLayoutParams(params);
            }
        }
    }

    /**
     * Searches position 0, then position 1, for the header holder. If it is found, the method
     * returns true and clears hasAd. If it is not found, it returns false and sets hasAd. With no
     * RecyclerView attached, it returns false and leaves hasAd as it was.
     */
    public boolean hasAdHolder() {
        if (recyclerView != null) {
            RecyclerView.ViewHolder holder0 = recyclerView.findViewHolderForAdapterPosition(0);
            RecyclerView.ViewHolder holder1 = !(holder0 instanceof FavHorizontalHolder) ?
                    recyclerView.findViewHolderForAdapterPosition(1) : holder0;

            if (holder1 instanceof FavHorizontalHolder) {
                hasAd = false;
                return true;
            } else {
                hasAd = true;
            }
        }
        return false;
    }

    /**
     * The reason argument is not stored. The animator reaches the header at its next bind.
     */
    public void setHeaderItemAnimator(DefaultItemAnimator animator, String reason) {
        this.headerItemAnimator = animator;
    }

    /**
     * Checks positions 0 and 1, because with no stations the loading placeholder follows the
     * header at position 1.
     */
    public void refreshMargins() {
        if (recyclerView != null) {
            applyRowMargins(recyclerView.findViewHolderForAdapterPosition(0), recyclerView);
            applyRowMargins(recyclerView.findViewHolderForAdapterPosition(1), recyclerView);
        }
    }

    /**
     * Applies the same margin rule as applyCardMargins, but to the placeholder, and always writes
     * the params back. It returns the holder it was given, so onCreateViewHolder can use it
     * inline.
     */
    public RecyclerView.ViewHolder applyRowMargins(@Nullable RecyclerView.ViewHolder holder, @Nullable ViewGroup parent) {
        if (holder instanceof PlaceholderHolder) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (columns == 3 && params.leftMargin != 0) {
                params.setMarginStart(0);
                params.leftMargin = 0;
            } else if (columns != 3 && params.leftMargin == 0) {
                int leftMargin = -holder.itemView.getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
                params.setMarginStart(leftMargin);
                params.leftMargin = leftMargin;
            }
            holder.itemView.setLayoutParams(params);
        }

        return holder;
    }

    public void notifyHeaderChanged() {
        notifyItemChanged(0);
    }

    public void releaseAdView() {
        try {
            // Clears the header's animator before the RecyclerView reference is dropped. Any
            // exception, such as one raised when no RecyclerView is set, is swallowed.
            RecyclerView.ViewHolder holder0 = recyclerView.findViewHolderForAdapterPosition(0);
            if (holder0 instanceof FavHorizontalHolder) {
                ((FavHorizontalHolder) holder0).setItemAnimator(null);
            }
            recyclerView = null;
        } catch (Exception ignore) {
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero until dataLoaded is set, even if the list already has entries.
        return dataLoaded ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // An out-of-range position gets id 0 instead of an exception.
        if (position >= items.size()) {
            return 0;
        }
        if (items.get(position) == null) {
            return Integer.MAX_VALUE;
        }
        Object item = items.get(position);
        if (item instanceof Station) {
            // Stations keep their own id, so a card keeps its identity after re-sorting.
            return ((Station) item).getUniqueId();
        } else if (item instanceof HeaderItem) {
            return 2084324012;
        } else if (item instanceof LoadingItem) {
            return 410655144;
        } else if (item instanceof AdItem) {
            // The ad id comes from the slot position alone, so an ad at the same position keeps
            // its id across rebuilds.
            return ("galsarel://dash_adapter/ad/" + ((AdItem)  item).getPosition()).hashCode();
        } else {
            Logger.log("Items count is " + items.size() + ", position is " + position);
            Logger.logError(new RuntimeException("Dashboard item is null"), Severity.INFO);
            return 0;
        }
    }

    /**
     * The type depends on the entry and the column count. In three-column mode stations map to 1
     * (row layout) and ads to 8. In two-column mode they map to 3 and 7, and in other modes to 2
     * and 6. The header is 4 and the placeholder 5. For example, a station with two columns maps
     * to 3, which onCreateViewHolder inflates as a card.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof Station) {
            switch (columns) {
                case 3 -> {
                    return 1;
                }
                case 2 -> {
                    return 3;
                }
                default -> {
                    return 2;
                }
            }
        }
        if (item instanceof HeaderItem)
            return 4;
        if (item instanceof LoadingItem)
            return 5;
        if (item instanceof AdItem) {
            switch (columns) {
                case 3 -> {
                    return 8;
                }
                case 2 -> {
                    return 7;
                }
                default -> {
                    return 6;
                }
            }
        }
        return 0;
    }

    /**
     * Destroys pooled ads before cancelling the ad views.
     */
    public synchronized void resetAds() {
        // Of all the methods here, only this one is synchronized, so two resetAds calls cannot
        // overlap but other methods are not held off.
        adPool.destroy();
        cancelAdRequests();
    }

    public void refreshHeader() {
        notifyItemChanged(0);
    }

    @NonNull
    public RecyclerView.RecycledViewPool getViewPool() {
        return viewPool;
    }

    public int getLayoutMode() {
        return columns;
    }

    public RecyclerView.RecycledViewPool getSharedPool() {
        return sharedPool;
    }

    /**
     * Returns the stations in shown order, leaving out the header, placeholder and ads. The list
     * is empty before the first load.
     */
    @NonNull
    public ArrayList<Station> getCardItems() {
        final ArrayList<Station> result = new ArrayList<>();
        if (!dataLoaded || items.size() <= 0) {
            return result;
        }
        for (Object item : items) {
            if (item instanceof Station) {
                result.add((Station) item);
            }
        }
        return result;
    }

    /**
     * Counts stations only. The header bind, setHeaderVisible and resumeAds use this count.
     */
    public int countCards() {
        int count = 0;
        if (dataLoaded && items.size() > 0) {
            for (Object item : items) {
                if (item instanceof Station) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Removes every ad entry and puts new ones back when ads are enabled, so it also serves as an
     * ad refresh. The list is changed in place without a diff, so the whole view is redrawn.
     */
    public void removeAds() {
        final boolean enabled = adsEnabledChecker != null && adsEnabledChecker.isEnabled();
        final Iterator<Object> it = items.iterator();
        while (it.hasNext()) {
            if (it.next() instanceof AdItem) {
                // Removal goes through the iterator so the loop over items stays valid.
                it.remove();
            }
        }
        if (enabled && adInjector != null) {
            adInjector.insertAds(items, paramsProvider.getParams());
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FavHorizontalHolder) {
            FavHorizontalHolder dash = (FavHorizontalHolder) holder;
            // The header is rebuilt on every bind from a fresh RadioStationBase, the ad provider,
            // the current card count and both flags.
            dash.bind(new RadioStationBase(), adsProvider, countCards(), showHeader, showSearchAd);
            dash.setItemAnimator(headerItemAnimator);
            applyCardMargins(holder);
        } else if (holder instanceof PlaceholderHolder) {
            applyRowMargins(holder, null);
            ((PlaceholderHolder) holder).bind();
        } else if (holder instanceof DashAdViewHolder) {
            ((DashAdViewHolder) holder).bind(columns, position, items.get(position));
        } else if (holder instanceof DashRowAdHolder) {
            ((DashRowAdHolder) holder).bindAd(columns, position);
        } else{
            Object item = items.get(position);
            if (item instanceof Station) {
                Station station = (Station) item;
                // Row holders come from three-column mode and card holders from the other modes;
                // both are bound with the same arguments.
                if (holder instanceof CardViewHolder) {
                    ((CardViewHolder) holder).bind(station, columns, playbackChecker, favConfig, dashListener, compact);
                } else if (holder instanceof StationItemViewHolder) {
                    ((StationItemViewHolder) holder).bind(station, columns, playbackChecker, favConfig, dashListener, compact);
                }
            } else {
                // A position whose entry is not a Station reaches this branch only by mistake, so
                // it is logged.
                Logger.log("Items count is " + items.size() + ", position is " + position);
                Logger.logError(new RuntimeException("Dashboard onBindViewHolder item is null"), Severity.INFO);
            }
        }
        // Runs after the type-specific binding and is matched by onUnbind in onViewRecycled.
        if (holder instanceof BaseStateHolder) {
            ((BaseStateHolder) holder).onBind();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1 -> {
                return new StationItemViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radio_station_row, parent, false),
                        themeProvider);
            }
            case 4 -> {
                final DashAdapter adapter = this;
                // The callback lets the header ask for its own rebind at position 0.
                FavHorizontalHolder holder = FavHorizontalHolder.create(parent, viewPool, adListener, cacheManager, favConfig, adSizeProvider, adViewCache,
                        () -> {
                            adapter.notifyItemChanged(0);
                        }, adClickCallback, queueManager, playbackChecker);
                holder.setClickListener(
                        (view, id, item) -> {
                            // The listener is read at click time, so a later configure call takes
                            // effect for existing holders.
                            FavActionListener l = adapter.dashListener;
                            if (l == null) {
                                return;
                            }
                            // Ids 8, 9 and 11 act with or without an item. Ids 1, 10 and 12 act
                            // only when the item is a Station. Any other id does nothing.
                            switch (id) {
                                case 8 -> l.onShopOpen();
                                case 9 -> l.onEdit();
                                case 11 -> l.onRefresh();
                            }
                            if (item instanceof Station) {
                                final Station s = (Station) item;
                                switch (id) {
                                    case 1 -> {
                                        // With the stories preference at 2, id 1 ends a drag
                                        // instead of opening the long-press action.
                                        if (Prefs.getInstance(view.getContext()).getStoriesInFav() == 2) {
                                            l.onDragEnd(view, s);
                                        } else {
                                            l.onPlayLongClick(view, s);
                                        }
                                    }
                                    case 10 -> l.onOptionsClick(view, s);
                                    case 12 -> l.onDragStart(view, s);
                                }
                            }
                        }
                );
                // Margins are set at creation and again on each bind, because the column count can
                // change in between.
                applyCardMargins(holder);
                return holder;
            }
            case 5 -> {
                final DashAdapter adapter = this;
                // The placeholder's action is forwarded as onDone when a listener is set.
                return applyRowMargins(PlaceholderHolder.create(parent, () -> {
                    FavActionListener l = adapter.dashListener;
                    if (l != null) {
                        l.onDone();
                    }
                }), parent);
            }
            // Ad types 6 and 7 share one layout, and the holder receives the column count at bind.
            case 6, 7 -> {
                return new DashAdViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_dash_ad, parent, false), adPool);
            }
            case 8 -> {
                return new DashRowAdHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_ad_new, parent, false),
                        adPool
                );
            }
            // Types 2 and 3, plus 0 for unknown entries, are inflated as cards.
            default -> {
                return new CardViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radio_station_card, parent, false),
                        themeProvider);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof BaseStateHolder) {
            ((BaseStateHolder) holder).onUnbind();
        }
    }

    /**
     * Each station is cloned before isPlaying is recomputed. Changing the shown objects in place
     * would make the diff compare an object with itself and report no change, and the cards would
     * not redraw.
     */
    public void refreshPlaying(String url) {
        ArrayList<Object> list = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Station) {
                Station s = (Station) ((Station) item).clone();
                s.isPlaying = playbackChecker.matches(s);
                list.add(s);
            } else {
                list.add(item);
            }
        }
        queueManager.onPrefsChanged();

        final DiffCallback diff = new DiffCallback(this.items, list);
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(diff);
        items = list;
        result.dispatchUpdatesTo(this);
        // The header is rebound as well, since it also takes the playback checker.
        notifyItemChanged(0);
    }

    public void cancelAdRequests() {
        if (adViewCache != null) {
            adViewCache.destroyViews();
        }
    }

    public void pauseAds() {
        if (adViewCache != null) {
            adViewCache.pauseAll();
        }
    }

    public void resumeAds() {
        if (adViewCache != null) {
            adViewCache.resumeAll();
        }
        // With no station cards, position 1 is rebound after the ads resume.
        if (countCards() == 0) {
            notifyItemChanged(1);
        }
    }

    public void setAdSizeProvider(AdSizeProvider provider) {
        adSizeProvider = provider;
    }

    /**
     * Nothing is redrawn here; the new column count is used at the next create and bind.
     */
    public void setLayoutMode(int columns) {
        this.columns = columns;
    }

    public void setItemsListener(ItemsListener itemsListener) {
        this.itemsListener = itemsListener;
    }

    public void setAdListener(OnItemActionListener adListener) {
        this.adListener = adListener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setAdsProvider(ItemCache adsProvider) {
        this.adsProvider = adsProvider;
    }

    public void setCompact(boolean b) {
        this.compact = b;
    }

    /**
     * Supplies the ad parameters used each time ads are inserted into the list.
     */
    public interface ParamsProvider {
        @NonNull
        FavoriteAdParams getParams();
    }

    public interface ItemsListener {
        /**
         * hasData is true when the last cursor read produced at least one station.
         */
        void onItemsChanged(boolean hasData);
    }

    /**
     * Ad slot entry in the list. Equality and hash use only its position, so two slots at one
     * position with different themes count as the same content.
     */
    public static class AdItem {

        private final int position;
        @Nullable private final FavoriteAdParams.Theme light;
        @Nullable private final FavoriteAdParams.Theme dark;

        public AdItem(int position, @Nullable FavoriteAdParams.Theme light,
                      @Nullable FavoriteAdParams.Theme dark) {
            this.position = position;
            this.light = light;
            this.dark = dark;
        }

        @Nullable
        public String getDarkBackground() {
            return dark != null ? dark.background : null;
        }

        @Nullable
        public String getDarkTitle() {
            return dark != null ? dark.title : null;
        }

        @Nullable
        public String getLightBackground() {
            return light != null ? light.background : null;
        }

        @Nullable
        public String getLightTitle() {
            return light != null ? light.title : null;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AdItem adItem = (AdItem) o;
            return position == adItem.position;
        }

        @Override
        public int hashCode() {
            return Objects.hash(position);
        }

        @NonNull
        @Override
        public String toString() {
            return "DashAdItem{" +
                    "position=" + position +
                    ", light=" + light +
                    ", dark=" + dark +
                    '}';
        }
    }

    /**
     * Any two entries of the same class are treated as the same item, so every station matches
     * every other station. A replaced station at an index is therefore reported as a content
     * change, not a removal and insertion.
     */
    private static class DiffCallback extends DiffUtil.Callback {
        private final ArrayList<Object> oldItems;
        private final ArrayList<Object> newItems;

        DiffCallback(ArrayList<Object> oldItems, ArrayList<Object> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        /**
         * Stations match when their playing flag, name and both colours are equal, and ads match
         * when their positions are equal. Nulls, headers, placeholders and any comparison that
         * throws are all treated as unchanged.
         */
        private boolean contentsMatch(Object o1, Object o2) {
            if (o1 == null || o2 == null) {
                return true;
            }
            try {
                if (o1 instanceof Station && o2 instanceof Station) {
                    final Station s1 = (Station) o1;
                    final Station s2 = (Station) o2;
                    return s1.isPlaying == s2.isPlaying
                            && TextUtils.equals(s1.name, s2.name)
                            && TextUtils.equals(s1.color_background, s2.color_background)
                            && TextUtils.equals(s1.color_title, s2.color_title);
                } else if (o1 instanceof AdItem && o2 instanceof AdItem) {
                    final AdItem adItem1 = (AdItem) o1;
                    final AdItem adItem2 = (AdItem) o2;
                    return adItem1.equals(adItem2);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
            return true;
        }

        @Override
        public boolean areContentsTheSame(int i, int i1) {
            return contentsMatch(oldItems.get(i), newItems.get(i1));
        }

        @Override
        public boolean areItemsTheSame(int i, int i1) {
            Object o1 = oldItems.get(i);
            Object o2 = newItems.get(i1);
            if (o1 != null && o2 != null) {
                return o1.getClass().getName().equals(o2.getClass().getName());
            }
            // Two nulls match each other; a null never matches an entry that is not null.
            return o1 == null && o2 == null;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }
    }

    /**
     * Marker entry for the header, whose id in getItemId is a fixed constant.
     */
    private static class HeaderItem {}

    /**
     * Marker entry for the placeholder, added only when there are no stations.
     */
    private static class LoadingItem {}

}
