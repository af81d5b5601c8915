/*
 * One row of the station list. It wraps a StationItemViewBasic, forwards clicks, long clicks and
 * touches to a StationItemListener, and fills the view from a Station in bind. The listeners are
 * set once in the constructor and read the currentStation field, so they act on the station most
 * recently bound. Before the first non-null bind, that field is null.
 */
package stationlist;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.proto.ItemResultListener;
import com.hv.galsarel.proto.views.StationItemViewBasic;
import com.hv.galsarel.proto.views.StationItemViewDefault;

import app.storage.Station;

public class StationViewHolder extends RecyclerView.ViewHolder {

    private final StationItemViewBasic itemView;
    private final StationItemListener listener;
    private final ItemResultListener bottomContextMenuListener;
    /**
     * Stays null until bind receives a station; bind(null) keeps the previous station.
     */
    private Station currentStation = null;

    @SuppressLint("ClickableViewAccessibility")
    public StationViewHolder(View itemView,
                             StationItemListener listener,
                             @Nullable ItemResultListener bottomContextMenuListener,
                             @NonNull StationItemViewBasic.ItemCache itemCache) {
        super(itemView);
        this.listener = listener;
        this.bottomContextMenuListener = bottomContextMenuListener;
        // The row view must be a StationItemViewBasic, or this cast throws ClassCastException.
        this.itemView = (StationItemViewBasic) itemView;
        this.itemView.setCache(itemCache);
        // Can pass a null station when nothing has been bound yet.
        this.itemView.setOnClickListener(v -> {
            if (StationViewHolder.this.listener != null) {
                StationViewHolder.this.listener.onStationClick(currentStation);
            }
        });
        // With no listener or no bound station, the long click does nothing but is still consumed.
        this.itemView.setOnLongClickListener(v -> {
            if (StationViewHolder.this.listener != null && currentStation != null) {
                StationViewHolder.this.listener.onStationLongClick(currentStation);
            }
            // Consumed, so lifting the finger does not also fire the click.
            return true;
        });
        this.itemView.setBottomContextMenuListener(bottomContextMenuListener);
        // Returning false leaves the touch unconsumed, so the click and long-click listeners still
        // get the event.
        this.itemView.setOnTouchListener((v, event) -> {
            if (StationViewHolder.this.listener != null) {
                StationViewHolder.this.listener.onStationTouch(currentStation, event);
            }
            return false;
        });
    }

    /**
     * Changes the row only for a non-null station. The setters chain on the view and renderAll
     * draws the result once at the end. The bottom context menu listener is set here again, as
     * well as in the constructor.
     */
    public void bind(@Nullable Station station,
                     StationMatcher matcher,
                     ItemListener itemListener,
                     boolean actionsVisible,
                     boolean bottomLineVisible) {
        if (station != null) {
            StationItemViewBasic item = this.itemView;
            currentStation = station;
            item.setStation(station)
                    .setFavorite(station.isFav)
                    .setHqBadgeVisible(station.isHQAvailable())
                    .setBottomLineVisible(bottomLineVisible)
                    .setBottomContextMenuListener(bottomContextMenuListener)
                    .setActionListener(new StationItemViewDefault.ActionListener() {
                        @Override
                        public void onShare(Station station) {
                            if (listener != null) {
                                listener.onStationMenuClick(station);
                            }
                        }

                        @Override
                        public void onAutoOff(Station station) {
                            if (listener != null) {
                                listener.onStationPlayClick(station);
                            }
                        }

                        @Override
                        public void onSetAlarm(Station station) {
                            if (listener != null) {
                                listener.onStationFavClick(station);
                            }
                        }

                        @Override
                        public void onFavoriteToggled(Station station) {
                            if (listener != null) {
                                listener.onStationRemoveClick(station);
                            }
                        }
                    })
                    .setActionsVisible(actionsVisible)
                    .setMode(station.isPlaying ? 1 : 0) // 1 while playing, 0 otherwise
                    .setTitle(station.name)
                    .setSubtitle(station.subname)
                    .setLogoUrl(station.logo_small)
                    .renderAll();
        }
    }

}
