/*
 * Shows recently played stations as a horizontal row of circular logos in an ActionsLayout, and
 * keeps the row's scroll position in an optional CacheManager keyed by item id. bind wraps up to
 * 20 stations as StationItem entries and hands them to the layout, whose render callback draws
 * each entry. A normal station loads a circle-cropped logo and reports taps and long presses to
 * the listener along with the row's current station list. An entry whose index is positive is
 * drawn as an arrow with the favorites title and opens favorites. Scroll state is written when
 * scrolling goes idle, before the favorites entry is followed, and on persistState, and is read
 * back in restoreState.
 */
package app.search.holder;

import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.widget.actionslayout.ActionsLayout;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.views.ImageViewLogo;
import com.squareup.picasso.Picasso;

import app.ads3.CacheManager;
import app.ads3.ListEventListener;

import app.feed.items.FavouritesItem;

import app.image.ImageLoader;

import app.station.StationItem;

import app.storage.Station;

import app.transform.CircleTransform;

import app.holders.BaseStateHolder;
import app.holders.BaseViewHolder;

import app.feed.items.ListItem;

import java.util.ArrayList;

public class LastPlayedCirclesHolder extends BaseStateHolder {

    private final ListEventListener listener;
    private final ActionsLayout actionsLayout;
    private int position = 0;
    private FavouritesItem data;
    @Nullable
    private final CacheManager stateCache;

    public LastPlayedCirclesHolder(@NonNull View itemView, ListEventListener listener, RecyclerView.RecycledViewPool innerPool, @Nullable CacheManager stateCache) {
        super(itemView);
        this.listener = listener;
        this.stateCache = stateCache;

        actionsLayout = itemView.findViewById(R.id.actionsLayout);
        // With a shared recycled pool, the circle item views can be reused across rows that are
        // given the same pool.
        actionsLayout.setSharedRecycledViewPool(innerPool);
        actionsLayout.setOnItemRender((item, v) -> {
            StationItem station = (StationItem) item;
            ImageViewLogo logo = v.findViewById(R.id.logo);
            TextView textView = v.findViewById(R.id.text);
            // Entry views are reused, so each branch resets what the other sets: the arrow branch
            // cancels any pending logo load and removes the long-press listener, and the station
            // branch sets both listeners anew.
            if (station.getIndex() > 0) {
                ImageLoader.get(v.getContext()).picasso().cancelRequest(logo);
                v.setOnLongClickListener(null);
                logo.setPlayIndicatorVisible(false);
                logo.setShowBgColor(false);
                logo.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
                textView.setText(com.hv.galsarel.translations.R.string.favorites_title);
                v.setOnClickListener(it -> {
                    // Stores the scroll position before handing off to the listener.
                    persistState();
                    if (this.listener != null) {
                        // A bare Station whose _id is -1 stands for the favorites entry, and no
                        // station list goes with it.
                        Station fav = new Station();
                        fav._id = -1L;
                        this.listener.onItemsChanged(fav, null);
                    }
                });
            } else {
                // The same placeholder serves for loading and for errors. The earlier request on
                // this logo is cancelled first, so a slow load from a previous binding cannot
                // overwrite the new image.
                Drawable thumbPlaceholder = ImageLoader.getLogoPlaceholder(itemView.getContext(), 4);

                Picasso picasso = ImageLoader.get(v.getContext()).picasso();
                picasso.cancelRequest(logo);
                picasso
                        .load(station.getLogo())
                        .placeholder(thumbPlaceholder)
                        .error(thumbPlaceholder)
                        .transform(new CircleTransform())
                        .into(logo);

                logo.setShowBgColor(true);
                logo.setPlayIndicatorVisible(station.isPlaying());
                textView.setText(station.getDisplayName());

                v.setOnClickListener(it -> {
                    if (this.listener != null) {
                        // The list is collected when the tap happens, from the layout's items at
                        // that moment.
                        this.listener.onItemsChanged(station.getStation(), getLastPlayedItems());
                    }
                });
                // Returning true consumes the long press, so no click is delivered on release.
                v.setOnLongClickListener(view -> {
                    if (this.listener != null) {
                        this.listener.onSectionClick(station.getStation(), getLastPlayedItems());
                    }
                    return true;
                });
            }
        });
        // Each time scrolling stops, the current position goes into the cache.
        actionsLayout.setOnScrollIdle(idle -> persistState());
    }

    public static LastPlayedCirclesHolder create(@NonNull ViewGroup parent, ListEventListener listener, RecyclerView.RecycledViewPool sharedPool, @Nullable CacheManager stateCache) {
        return new LastPlayedCirclesHolder(BaseViewHolder.inflate(parent, R.layout.layout_search_circles_last_played), listener, sharedPool, stateCache);
    }

    /**
     * Collects the Station behind each StationItem in display order and skips other entries; the
     * result is empty if the layout holds none.
     */
    private ArrayList<Station> getLastPlayedItems() {
        ArrayList<Station> lastPlayed = new ArrayList<>();
        for (Object item : actionsLayout.getItems()) {
            if (item instanceof StationItem) {
                lastPlayed.add(((StationItem) item).getStation());
            }
        }
        return lastPlayed;
    }

    @Override
    public Parcelable saveState() {
        return actionsLayout.getSaveInstanceState();
    }

    @Override
    public void restoreState() {
        if (stateCache != null) {
            // A cached state restores the exact offset. Without one the row scrolls to the start,
            // so a recycled holder does not show another row's offset. The holder then registers
            // itself with the cache under the same id.
            Parcelable State = stateCache.get(getItemId());
            if (State != null) {
                actionsLayout.restoreLayoutState(State);
            } else {
                actionsLayout.scrollToStart();
            }
            stateCache.track(getItemId(), this);
        }
    }

    @Override
    public void persistState() {
        if (stateCache != null) {
            // Does nothing when no cache was given.
            stateCache.put(getItemId(), saveState());
        }
    }

    public void bind(FavouritesItem item, int position, boolean forceStart) {
        this.position = position;
        this.data = item;

        // At most 20 stations are shown in the row
        ArrayList<ListItem> stations = new ArrayList<>();
        // Every element of item.items must be a Station, or the cast throws.
        for (Object st : item.items) {
            stations.add(StationItem.fromStation((Station) st));
            if (stations.size() == 20) {
                break;
            }
        }
        itemView.setPadding(
                itemView.getPaddingLeft(),
                item.resolveTopDp(0, itemView.getContext()),
                itemView.getPaddingRight(),
                item.resolveBottomDp(0, itemView.getContext())
        );
        // forceStart scrolls back before the new items are set, which drops any offset left over
        // from the previous binding.
        if (forceStart) {
            actionsLayout.scrollToStart();
        }
        actionsLayout.setItemsWithCallback(stations, false, () -> {
        });
    }
}
