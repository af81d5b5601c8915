/*
 * Binds a station row in search results. The item view is a StationItemViewBasic whose tap and
 * long-press handlers are set once in the constructor, while bind swaps in the station and
 * reapplies every display setting. Taps, long presses and the per-station actions all report to a
 * ListEventListener that may be null.
 */
package app.search.holder;

import app.ads3.ListEventListener;
import app.holders.BaseViewHolder;
import app.feed.items.QueueItem;
import app.storage.Station;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ItemResultListener;
import com.hv.galsarel.proto.views.StationItemViewBasic;
import com.hv.galsarel.proto.views.StationItemViewDefault;

public class SearchStationHolder extends BaseViewHolder {

    private final ListEventListener listener;
    private final ItemResultListener stationOptions;
    private final StationItemViewBasic stationView;

    /**
     * Updated by each bind; the constructor's click lambdas read it when they fire, so they report
     * the station currently shown.
     */
    private Station station;

    /**
     * itemView must be a StationItemViewBasic; the shared ItemCache is set on it once here.
     */
    public SearchStationHolder(
            @NonNull View itemView,
            ListEventListener listener,
            StationItemViewBasic.ItemCache recycleCache,
            ItemResultListener stationOptions) {
        super(itemView);
        this.stationOptions = stationOptions;

        this.listener = listener;
        this.stationView = (StationItemViewBasic) itemView;

        this.stationView.setCache(recycleCache);
        this.stationView.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onData(station);
            }
        });
        // A long press calls onSectionClick with the station and a null second argument.
        this.stationView.setOnLongClickListener(v -> {
            if (this.listener != null) {
                this.listener.onSectionClick(station, null);
            }
            // Returns true, so the long press is reported as consumed.
            return true;
        });
    }

    public static SearchStationHolder create(
            @NonNull ViewGroup parent,
            ListEventListener listener,
            StationItemViewBasic.ItemCache recycleCache,
            ItemResultListener stationOptions) {
        return new SearchStationHolder(inflate(parent, R.layout.layout_search_station_entry_item), listener, recycleCache, stationOptions);
    }

    /**
     * The chain applies each setter and ends with renderAll, so the render call comes after all
     * values for this station are set. The bottom line is always shown, with 16 passed to
     * setLineMargin. Favourite and HQ badge state come from the station on each bind.
     */
    public void bind(QueueItem item, boolean actionsVisible) {
        station = item.station;
        stationView.setStation(station)
                .setBottomLineVisible(true)
                .setLineMargin(16)
                .setFavorite(station.isFav)
                .setHqBadgeVisible(station.isHQAvailable())
                .setBottomContextMenuListener(stationOptions)
                .setActionListener(new StationItemViewDefault.ActionListener() {
                    // Each view action maps to a listener method with a different name: share goes
                    // to onItemLongClick, auto-off to onItemMenu and set alarm to onItemClick.
                    @Override
                    public void onShare(Station station) {
                        if (listener != null) {
                            listener.onItemLongClick(station);
                        }
                    }

                    @Override
                    public void onAutoOff(Station station) {
                        if (listener != null) {
                            listener.onItemMenu(station);
                        }
                    }

                    @Override
                    public void onSetAlarm(Station station) {
                        if (listener != null) {
                            listener.onItemClick(station);
                        }
                    }

                    // Reports the holder's bound station field rather than the callback's station
                    // argument.
                    @Override
                    public void onFavoriteToggled(Station station) {
                        if (listener != null) {
                            listener.onItemSelected(SearchStationHolder.this.station);
                        }
                    }
                })
                .setActionsVisible(actionsVisible)
                // 1 marks the station as playing, 0 as idle
                .setMode(station.isPlaying ? 1 : 0)
                .setTitle(station.name)
                .setSubtitle(station.subname)
                .setLogoUrl(station.logo_small)
                .renderAll();
    }
}
