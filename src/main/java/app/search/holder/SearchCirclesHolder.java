/*
 * Renders a group of stations as a row of circular logo entries in an ActionsLayout and remembers
 * that row's scroll position. bind turns the group's stations into StationItem entries, and the
 * render callback set up in the constructor fills each entry view. Taps go to onItemsChanged and
 * long presses to onSectionClick, each with the row's full station list. Scroll state moves
 * through the CacheManager keyed by getItemId(): it is saved when scrolling goes idle or before
 * the "more" entry opens the group, and read back in restoreState.
 */
package app.search.holder;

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

import app.ads3.ListEventListener;

import app.ads3.CacheManager;

import app.image.ImageLoader;

import app.feed.items.GroupItem;

import app.storage.Station;

import app.station.StationItem;

import app.transform.CircleTransform;

import app.holders.BaseStateHolder;

import app.holders.BaseViewHolder;

import app.feed.items.ListItem;

import java.util.ArrayList;

public class SearchCirclesHolder extends BaseStateHolder {

    private final ActionsLayout actionsLayout;
    @Nullable
    private final CacheManager stateCallback;
    private final ListEventListener listener;
    /**
     * Set by bind and read by the "more" click listener only when it fires, so a tap forwards the
     * stations of the group bound last.
     */
    private GroupItem data;

    public SearchCirclesHolder(@NonNull View itemView, ListEventListener listener, RecyclerView.RecycledViewPool sharedRecycledViewPool, @Nullable CacheManager stateCallback) {
        super(itemView);

        this.listener = listener;
        this.stateCallback = stateCallback;
        actionsLayout = itemView.findViewById(R.id.actionsLayout);
        actionsLayout.setSharedRecycledViewPool(sharedRecycledViewPool);
        actionsLayout.setOnItemRender((item, view) -> {
            StationItem stationItem = (StationItem) item;

            ImageViewLogo iconImg = view.findViewById(R.id.logo);
            TextView title = view.findViewById(R.id.text);

            // the trailing "more" entry opens the whole group
            if (stationItem.getIndex() > 0) {
                // The view may be reused from a station entry, so its pending logo load,
                // long-press handler and play indicator are cleared before it shows the arrow.
                ImageLoader.get(view.getContext()).picasso().cancelRequest(iconImg);
                view.setOnLongClickListener(null);
                iconImg.setPlayIndicatorVisible(false);
                iconImg.setShowBgColor(false);
                iconImg.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
                title.setText(com.hv.galsarel.translations.R.string.label_more);
                view.setOnClickListener(v -> {
                    // The scroll position is stored before the listener runs, so it can be
                    // restored when this row is bound again.
                    persistState();
                    if (listener != null) {
                        listener.onListUpdated(data.items);
                    }
                });

            } else {

                Picasso picasso = ImageLoader.get(view.getContext()).picasso();
                // Cancels any load still aimed at this reused image view, so an earlier, slower
                // request cannot overwrite the new logo.
                picasso.cancelRequest(iconImg);

                picasso.load(stationItem.getLogo())
                        .placeholder(ImageLoader.getLogoPlaceholder(itemView.getContext(), 4))
                        .error(ImageLoader.getLogoPlaceholder(itemView.getContext(), 4))
                        .transform(new CircleTransform())
                        .into(iconImg);

                iconImg.setShowBgColor(true);
                iconImg.setPlayIndicatorVisible(stationItem.isPlaying());

                title.setText(stationItem.getDisplayName());

                view.setOnClickListener((v) -> {
                    if (listener != null) {
                        // Passes the tapped station plus every station now in the row, taken from
                        // getStations() rather than from the bound group data.
                        listener.onItemsChanged(((StationItem) item).getStation(), getStations());
                    }
                });

                view.setOnLongClickListener((v) -> {
                    if (listener != null) {
                        listener.onSectionClick(((StationItem) item).getStation(), getStations());
                    }
                    // Returning true consumes the long press so the click does not fire as well.
                    return true;
                });
            }
        });
        // Saves the scroll position each time scrolling stops, under this holder's item id.
        actionsLayout.setOnScrollIdle((t) -> persistState());
    }

    public static SearchCirclesHolder create(@NonNull ViewGroup parent, ListEventListener listener, RecyclerView.RecycledViewPool sharedRecycledViewPool, @Nullable CacheManager stateCallback) {
        return new SearchCirclesHolder(BaseViewHolder.inflate(parent, R.layout.layout_search_circles), listener, sharedRecycledViewPool, stateCallback);
    }

    /**
     * Collects stations from the layout's current entries in order, skipping any entry that is not
     * a StationItem.
     */
    private ArrayList<Station> getStations() {
        ArrayList<Station> array = new ArrayList<>();
        for (ListItem element : actionsLayout.getItems()) {
            if (element instanceof StationItem) {
                array.add(((StationItem) element).getStation());
            }
        }
        return array;
    }

    @Override
    public Parcelable saveState() {
        return actionsLayout.getSaveInstanceState();
    }

    @Override
    public void restoreState() {
        if (stateCallback != null) {
            Parcelable parcelable = stateCallback.get(getItemId());
            if (parcelable != null) {
                actionsLayout.restoreLayoutState(parcelable);
            } else {
                // With no saved state for this id, the row goes back to the start instead of
                // keeping an offset left from the row this view showed before.
                actionsLayout.scrollToStart();
            }
            // Registers this holder with the cache under the same id once restoring is done.
            stateCallback.track(getItemId(), this);
        }
    }

    @Override
    public void persistState() {
        if (stateCallback != null) {
            // The key is getItemId(), so each row keeps its own state only if the adapter gives
            // rows distinct ids.
            stateCallback.put(getItemId(), saveState());
        }
    }

    public void bind(GroupItem itemData, int id) {
        this.data = itemData;
        ArrayList<ListItem> newItems = new ArrayList<>();
        if (itemData.items != null) {
            for (Station station : itemData.items) {
                newItems.add(StationItem.fromStation(station));
            }
        }
        // Only top and bottom padding come from the group data; left and right padding stay as
        // inflated.
        itemView.setPadding(itemView.getPaddingLeft(), itemData.resolveTopDp(0, itemView.getContext()), itemView.getPaddingRight(), itemData.resolveBottomDp(0, itemView.getContext()));
        actionsLayout.setItemsWithCallback(newItems, false, () -> {

        });
    }

}
