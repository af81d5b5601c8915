/*
 * Shows recently played stations as a horizontal ActionsLayout row that shares an inner view pool.
 * bindData turns the item's stations into StationItems, capped at 20, sets vertical padding and
 * hands them to the layout. A render callback set once in the constructor draws each cell and
 * wires its taps. The scroll position is saved into the cache whenever scrolling goes idle and
 * read back in restoreState, which also registers the holder with the cache under its item id.
 * Without a cache, state is neither saved nor restored.
 */
package app.search.holder;

import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.widget.actionslayout.ActionsLayout;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.views.ImageViewLogo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.ads3.CacheManager;
import app.ads3.ListEventListener;
import app.feed.items.LastPlayedItem;
import app.feed.items.ListItem;
import app.holders.BaseStateHolder;
import app.image.ImageLoader;
import app.station.StationItem;
import app.storage.Station;
import app.transform.CircleTransform;

/**
 * Horizontal row of the recently played stations (up to 20), like LastPlayedCirclesHolder but for
 * a LastPlayedItem. Its scroll position is kept in the optional state cache, keyed by item id.
 */
public class LastPlayedViewHolder extends BaseStateHolder {

    private final ListEventListener listener;
    private final ActionsLayout actionsLayout;
    @Nullable
    private final CacheManager stateCache;

    public LastPlayedViewHolder(@NonNull View itemView, ListEventListener listener, RecyclerView.RecycledViewPool innerPool, @Nullable CacheManager stateCache) {
        super(itemView);
        this.listener = listener;
        this.stateCache = stateCache;

        actionsLayout = itemView.findViewById(R.id.actionsLayout);
        // Inner holders come from the pool passed in, so several rows can reuse the same cell
        // views.
        actionsLayout.setSharedRecycledViewPool(innerPool);
        actionsLayout.setOnItemRender((item, v) -> {
            StationItem station = (StationItem) item;
            ImageViewLogo logo = v.findViewById(R.id.logo);
            TextView textView = v.findViewById(R.id.text);
            Drawable thumbPlaceholder = ImageLoader.getLogoPlaceholder(itemView.getContext(), 4);

            Picasso picasso = ImageLoader.get(v.getContext()).picasso();
            // Cells are recycled, so any load still pending for this logo is cancelled first;
            // otherwise an earlier station's logo could arrive late and replace this one.
            picasso.cancelRequest(logo);
            picasso.load(station.getLogo())
                    .placeholder(thumbPlaceholder)
                    .error(thumbPlaceholder)
                    .transform(new CircleTransform())
                    .into(logo);

            logo.setShowBgColor(true);
            logo.setPlayIndicatorVisible(station.isPlaying());
            textView.setText(station.getDisplayName());

            // A tap passes the station and the full list of stations now in the row, rebuilt from
            // the layout's items at tap time.
            v.setOnClickListener(it -> {
                if (this.listener != null) {
                    this.listener.onItemsChanged(station.getStation(), getStations());
                }
            });
            v.setOnLongClickListener(view -> {
                if (this.listener != null) {
                    this.listener.onSectionClick(station.getStation(), getStations());
                }
                // Returning true consumes the long press, so no tap follows it.
                return true;
            });
        });
        // Each time scrolling settles, the position is written to the cache, so it survives this
        // holder being recycled.
        actionsLayout.setOnScrollIdle(idle -> persistState());
    }

    public static LastPlayedViewHolder create(@NonNull ViewGroup parent, ListEventListener listener, RecyclerView.RecycledViewPool sharedPool, @Nullable CacheManager stateCache) {
        return new LastPlayedViewHolder(inflate(parent, R.layout.layout_search_circles_last_played), listener, sharedPool, stateCache);
    }

    private ArrayList<Station> getStations() {
        ArrayList<Station> stations = new ArrayList<>();
        // Only StationItem entries are kept; any other item in the layout is skipped.
        for (Object item : actionsLayout.getItems()) {
            if (item instanceof StationItem) {
                stations.add(((StationItem) item).getStation());
            }
        }
        return stations;
    }

    @Override
    public Parcelable saveState() {
        return actionsLayout.getSaveInstanceState();
    }

    @Override
    public void restoreState() {
        if (stateCache != null) {
            Parcelable state = stateCache.get(getItemId());
            if (state != null) {
                actionsLayout.restoreLayoutState(state);
            } else {
                actionsLayout.scrollToStart();
            }
            stateCache.track(getItemId(), this);
        }
    }

    @Override
    public void persistState() {
        if (stateCache != null) {
            stateCache.put(getItemId(), saveState());
        }
    }

    public void bindData(LastPlayedItem item, int position, boolean forceStart) {
        ArrayList<ListItem> stations = new ArrayList<>();
        if (item.items != null) {
            for (Station st : item.items) {
                stations.add(StationItem.fromStation(st));
                // Stops after the 20th station: a list of 35 yields 20 items, and a null list
                // yields an empty row.
                if (stations.size() == 20) {
                    break;
                }
            }
        }
        itemView.setPadding(
                itemView.getPaddingLeft(),
                item.resolveTopDp(0, itemView.getContext()),
                itemView.getPaddingRight(),
                item.resolveBottomDp(0, itemView.getContext())
        );
        if (forceStart) {
            actionsLayout.scrollToStart();
        }
        actionsLayout.setItems(stations, false);
    }

    public void setItemAnimator(@Nullable DefaultItemAnimator animator) {
        actionsLayout.setItemAnimator(animator);
    }

    /**
     * Called when the list gets new data: the row goes back to its start, where a new station
     * was put.
     */
    public void release() {
        actionsLayout.scrollToStart();
    }
}
