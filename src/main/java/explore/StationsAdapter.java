/*
 * Feeds a paged station list into a RecyclerView. It adds one trailing row after the data (a
 * loader, placeholder or search row) and shows an ad row wherever the paged list holds an unloaded
 * null entry. Callers wire it with the fluent setters and setListeners, then push pages through
 * submitList, which stamps playing and favorite flags from the StationMatcher before the DiffUtil
 * diff runs. setLoadState drives the trailing row and the empty-state callback, while
 * refreshStatus re-stamps the flags in place later. All ad rows share one lazily built AdBlock
 * request and one AdViewCache.
 */
package explore;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdUnit;
import app.ads3.AdViewCache;
import app.feed.items.AdBlock;
import app.search.holder.SearchAdHolder;
import app.storage.Station;

import com.google.android.gms.ads.AdSize;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ItemResultListener;
import com.hv.galsarel.proto.views.StationItemViewBasic;

import java.util.ArrayList;

import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;

import stationlist.StationItemListener;
import stationlist.StationMatcher;
import stationlist.StationViewHolder;

import util.log.LogHelper;

public class StationsAdapter extends PagedListAdapter<Station, RecyclerView.ViewHolder> {

    @SuppressWarnings("unused")
    private final LogHelper.TagBuilder logger = LogHelper.create("StationsPagedAdapter");

    /**
     * Rows match by uri, so two stations whose uris are both null count as the same item. Contents
     * compare only isFav and isPlaying, so a change to any other field of a station with the same
     * uri does not rebind its row.
     */
    private static final DiffUtil.ItemCallback<Station> DIFF_CALLBACK = new DiffUtil.ItemCallback<Station>() {

        @Override
        public boolean areContentsTheSame(@Nullable Station oldItem, @Nullable Station newItem) {
            if ((oldItem == null && newItem == null)) {
                return true;
            }

            return oldItem != null && newItem != null && oldItem.isFav == newItem.isFav && oldItem.isPlaying == newItem.isPlaying;
        }

        @Override
        public boolean areItemsTheSame(@Nullable Station oldItem, @Nullable Station newItem) {
            // With one side null (an unloaded entry), items match only when both are null.
            if (oldItem == null || newItem == null) {
                return oldItem == newItem;
            }

            return TextUtils.equals(oldItem.uri, newItem.uri);
        }
    };

    public interface ItemListener {
        void onRetryClick();
    }

    public interface RetryListener {
        void onPlaceholderButtonClick();
    }

    public interface EmptyStateListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    @Nullable
    private ItemListener itemListener;

    @Nullable
    private stationlist.ItemListener stationClickListener;

    @Nullable
    private EmptyStateListener emptyStateListener;

    @Nullable
    private StationItemListener exploreCallback;

    @Nullable
    private ItemResultListener syncListener;

    @Nullable
    private AdConfig adConfig;

    @Nullable
    private RetryListener retryListener;

    @Nullable
    private AdViewCache nativeAdHelper;

    @Nullable
    private SearchAdHolder.AdClickCallback favoriteCallback;

    private RecyclerView.LayoutManager layoutManager;
    private StationItemViewBasic.ItemCache stationItemHelper;
    /**
     * Null and SUCCESS_STATUS both mean no load-state row. Any other value adds the trailing row
     * even when there are no stations.
     */
    private ListStatus loadState;

    private StationMatcher statusProvider;
    /**
     * Built once by getAdRequest and shared by every ad row.
     */
    private AdBlock adRequest;

    /**
     * setListeners must run before any data arrives, because the insert observer and the ad code
     * read layoutManager and adConfig without a null check.
     */
    public StationsAdapter() {
        super(DIFF_CALLBACK);

        setHasStableIds(false);

        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Inserts at the head, including the first page of a new list, scroll back to the
                // top.
                if (positionStart == 0) {
                    layoutManager.scrollToPosition(0);
                }
            }
        });
    }

    private void dispatchEmptyState(boolean isEmpty) {
        if (emptyStateListener != null) {
            emptyStateListener.onEmptyStateChanged(isEmpty);
        }
    }

    @Nullable
    private String getAdUnitId() {
        return adConfig.getAdUnitId();
    }

    @NonNull
    private String resolveAdFormat() {
        String adFormat = adConfig.getAdFormat();
        // An unset or empty format falls back to "banner".
        if (adFormat == null || TextUtils.isEmpty(adFormat)) {
            return "banner";
        }
        return adFormat;
    }

    /**
     * Builds the shared request on first use from adConfig. Later calls keep it and, only for
     * adaptive requests (ad count 6), swap in the size from getAdSize when its string form
     * differs, so each ad row bound afterwards gets the current size.
     */
    private AdBlock getAdRequest() {
        if (adRequest == null) {
            adRequest = new AdBlock();
            adRequest.adSize = getAdSize();
            adRequest.format = resolveAdFormat();
            adRequest.unitHigh = new AdUnit();
            adRequest.unitHigh.unit_id = getAdUnitId();
            adRequest.unitHigh.status = 1;
            adRequest.isAdaptive = adConfig.getAdCount() == 6;
        } else if(adRequest.isAdaptive) {
            AdSize newSize = getAdSize();
            if(!adRequest.adSize.toString().equals(newSize.toString())) {
                adRequest.adSize = newSize;
            }
        }
        return adRequest;
    }


    /**
     * Maps adConfig's ad count to a size: 2 gives smart banner, 4 large banner, 5 medium
     * rectangle, 6 the config size and 7 the fallback size. Counts 6 and 7 drop to BANNER when
     * their size is null, and every other count gives BANNER.
     */
    private AdSize getAdSize() {
        int adCount = adConfig.getAdCount();

        switch (adCount) {
            case 2:
                return AdSize.SMART_BANNER;
            case 4:
                return AdSize.LARGE_BANNER;
            case 5:
                return AdSize.MEDIUM_RECTANGLE;
            case 6:
                AdSize adSize = adConfig.getAdSize();
                if (adSize != null) {
                    return adSize;
                }
                return AdSize.BANNER;
            case 7:
                AdSize fallback = adConfig.getAdSizeFallback();
                if (fallback != null) {
                    return fallback;
                }
                return AdSize.BANNER;
            default:
                return AdSize.BANNER;
        }
    }

    @NonNull
    private AdViewCache getNativeAdHelper(@NonNull Context context) {
        if (nativeAdHelper == null) {
            nativeAdHelper = new AdViewCache(context);
        }
        return nativeAdHelper;
    }

    @Nullable
    private Station getStationAt(int index) {
        PagedList<Station> list = getCurrentList();
        if(list != null) {
            try {
                return list.size() > index ? list.get(index) : null;
            } catch (Exception ignore) {}
        }
        return null;
    }

    @Nullable
    private Station getStationSafe(int position) {
        try {
            PagedList<Station> list = getCurrentList();
            if (list != null) {
                final int itemCount = list.size();
                if (itemCount > 0 && position < itemCount) {
                    return getItem(position);
                }
            }
        } catch (Exception ignore) {}
        return null;
    }

    @NonNull
    private StationItemViewBasic.ItemCache getStationItemHelper(Context context) {
        if (stationItemHelper == null) {
            stationItemHelper = new StationItemViewBasic.ItemCache(context);
        }

        return stationItemHelper;
    }

    private boolean hasLoadStateRow() {
        return loadState != null && loadState != ListStatus.SUCCESS_STATUS;
    }

    public StationsAdapter setStatusProvider(StationMatcher matcher) {
        statusProvider = matcher;
        return this;
    }

    public StationsAdapter setStationClickListener(stationlist.ItemListener stationClickListener) {
        this.stationClickListener = stationClickListener;
        return this;
    }

    /**
     * Replaces all six references on each call. itemListener reaches the loader and placeholder
     * rows, and retryListener reaches the search row.
     */
    public void setListeners(ItemListener itemListener,
                             @NonNull RecyclerView.LayoutManager layoutManager,
                             @NonNull AdConfig adConfig,
                             @Nullable RetryListener retryListener,
                             @Nullable ItemResultListener syncListener,
                             @Nullable EmptyStateListener emptyStateListener) {
        this.itemListener = itemListener;
        this.layoutManager = layoutManager;
        this.adConfig = adConfig;
        this.retryListener = retryListener;
        this.syncListener = syncListener;
        this.emptyStateListener = emptyStateListener;
    }

    @Override
    public int getItemCount() {
        // Any stations always get one extra trailing row; with none, the row exists only for a
        // load state. Example: 20 stations give 21; zero stations give 1 with RUNNING_STATUS and 0
        // with SUCCESS_STATUS.
        int dataCount = super.getItemCount();
        if (dataCount > 0) {
            return dataCount + 1;
        }
        return dataCount + (hasLoadStateRow() ? 1 : 0);
    }

    // View types: 0 loader, 1 station, 2 placeholder, 3 ad, 4 search row
    @Override
    public int getItemViewType(int position) {
        // Only the last position is the trailing row. A lone row (no stations) becomes the
        // placeholder when a load state is set. With stations, it becomes the loader during a load
        // state and the search row otherwise. Earlier positions are stations, or ads where the
        // entry is null.
        int totalCount = getItemCount();
        boolean hasLoadState = hasLoadStateRow();

        if (position == totalCount - 1) {
            if (totalCount == 1) {
                return hasLoadState ? 2 : 4;
            } else {
                return hasLoadState ? 0 : 4;
            }
        }

        Station station = getStationSafe(position);
        return station == null ? 3 : 1;
    }

    @Override
    public void submitList(@Nullable PagedList<Station> pagedList) {

        if (statusProvider != null && pagedList != null) {
            // Iterating a paged list yields null for unloaded entries, which are skipped. Flags
            // are written onto the station objects before super.submitList so the diff sees the
            // new values.
            for (Station station : pagedList) {
                if (station != null) {
                    station.isPlaying = statusProvider.isPlayingStation(station);
                    station.isFav = statusProvider.isFavoriteStationUri(station.uri);
                }
            }
        }

        super.submitList(pagedList);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Station station = getStationSafe(position);

        if (holder instanceof StationViewHolder) {

            // True when the next position holds a station, or when this is the last station before
            // the trailing row. Example with 3 stations (count 4): position 2 equals count minus
            // 2, so it is true, and position 1 is true because position 2 holds a station. A
            // station followed by a null entry gets false.
            boolean hasNextItem = getStationSafe(position + 1) != null || getItemCount() > 1 && position == getItemCount() - 2;

            ((StationViewHolder) holder).bind(station, statusProvider, stationClickListener, true, hasNextItem);

        } else if (holder instanceof ProgressViewHolder) {

            ((ProgressViewHolder) holder).bind(loadState, itemListener);

        } else if (holder instanceof PlaceholderViewHolder) {

            ((PlaceholderViewHolder) holder).bind(loadState, itemListener);
            // The empty state is reported only while the placeholder shows RUNNING_STATUS.
            dispatchEmptyState(loadState == ListStatus.RUNNING_STATUS);

        } else if (holder instanceof ListAdViewHolder) {

            AdBlock adRequest = getAdRequest();
            ((ListAdViewHolder) holder).bind(adRequest, position);

        } else if (holder instanceof RetryViewHolder) {

            ((RetryViewHolder) holder).reset();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);

        switch (viewType) {

            case 1:
                return new StationViewHolder(
                        inflater.inflate(R.layout.item_explore_radio_station_new, parent, false),
                        exploreCallback,
                        syncListener,
                        getStationItemHelper(context)
                );
            case 3:
                // The ad row is handed notifyItemChanged as a callback, letting it trigger a
                // rebind of a position.
                return new ListAdViewHolder(
                        inflater.inflate(R.layout.layout_search_ad_new, parent, false),
                        getNativeAdHelper(context),
                        favoriteCallback,
                        this::notifyItemChanged
                );
            case 4:
                return new RetryViewHolder(
                        inflater.inflate(R.layout.item_stations_list_search, parent, false),
                        retryListener
                );
            case 0:
                return new ProgressViewHolder(
                        inflater.inflate(R.layout.item_stations_list_loader, parent, false)
                );
            // View type 2, the placeholder, lands here, as does any unexpected type.
            default:
                return new PlaceholderViewHolder(
                        inflater.inflate(R.layout.item_stations_list_placeholder, parent, false)
                );
        }
    }

    @NonNull
    public ArrayList<Station> getStations() {
        PagedList<Station> pagedList = getCurrentList();
        ArrayList<Station> stations = new ArrayList<>();
        if (pagedList != null) {
            for (Station station : pagedList) {
                if(station != null) {
                    stations.add(station);
                }
            }
        }
        return stations;
    }

    /**
     * Recomputes both flags for every loaded station and writes them onto the shared objects. Rows
     * are rebound only when animate is true and a flag actually changed. With animate false, the
     * new flags appear only at the next bind.
     */
    public void refreshStatus(boolean animate) {
        if (statusProvider != null) {
            int stationsCount = getItemCount();
            for (int position = 0; position < stationsCount; position++) {
                Station station = getStationAt(position);
                if (station != null) {
                    boolean isPlaying = statusProvider.isPlayingStation(station);
                    boolean isFav = statusProvider.isFavoriteStationUri(station.uri);
                    boolean changed = isPlaying != station.isPlaying || isFav != station.isFav;
                    station.isPlaying = isPlaying;
                    station.isFav = isFav;
                    if (animate && changed) {
                        notifyItemChanged(position);
                    }
                }
            }
        }
    }

    public void pauseAds() {
        if (nativeAdHelper != null) {
            nativeAdHelper.destroyViews();
        }
    }

    public void resumeAds() {
        if (nativeAdHelper != null) {
            nativeAdHelper.pauseAll();
        }
    }

    public void destroyAds() {
        if (nativeAdHelper != null) {
            nativeAdHelper.resumeAll();
        }
    }

    /**
     * With no stations, crossing between no-row (null or SUCCESS_STATUS) and row states adds or
     * removes the trailing row. With stations the trailing row stays (loader or search row), so a
     * crossing rebinds it in place, as does a change between two row states.
     */
    public void setLoadState(ListStatus loadState) {
        // Example with no stations: going from null to RUNNING_STATUS leaves the count at 1 and
        // inserts position 0. Going from RUNNING_STATUS to SUCCESS_STATUS leaves the count at 0
        // and removes position 0. The empty-state check reads the count after the change.
        ListStatus oldState = this.loadState;
        boolean hadLoadState = hasLoadStateRow();
        this.loadState = loadState;
        boolean hasLoadState = hasLoadStateRow();
        dispatchEmptyState(getItemCount() == 1 && (hadLoadState || hasLoadState) && loadState == ListStatus.RUNNING_STATUS);
        if (hadLoadState != hasLoadState && super.getItemCount() == 0) {
            if (hadLoadState) {
                notifyItemRemoved(getItemCount());
            } else {
                notifyItemInserted(getItemCount() - 1);
            }
        } else if (hadLoadState != hasLoadState || hasLoadState && oldState != loadState) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public StationsAdapter setFavoriteCallback(SearchAdHolder.AdClickCallback favoriteCallback) {
        this.favoriteCallback = favoriteCallback;
        return this;
    }

    /**
     * Station rows receive this only when they are created, so it must be set before the first
     * rows are inflated. The same holds for the sync and favorite callbacks.
     */
    public StationsAdapter setExploreCallback(StationItemListener exploreCallback) {
        this.exploreCallback = exploreCallback;
        return this;
    }
}
