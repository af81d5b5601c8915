/*
 * Shows stations read from a Cursor as rows or cards, and lets the user tap, drag to reorder and
 * dismiss them. swapData copies the cursor into mItems, the list every position refers to.
 * onBindViewHolder draws each item's playing or paused state from StationStateListener, using
 * colors from OnGetThemeInfo, and a long-press hands the holder to OnRecyclerDragListener.
 * onItemMove only reorders mItems; onItemIdle writes the new order to StationsTable once, while
 * onItemDismiss changes the station's favorite status in StationsTable immediately.
 */
package com.hv.galsarel.proto.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hv.galsarel.R;
import com.hv.galsarel.data.StationsItem;
import com.hv.galsarel.data.StationsTable;
import com.hv.galsarel.data.images.PicassoApi;
import com.hv.galsarel.helpers.o;
import com.hv.galsarel.helpers.u;
import com.hv.galsarel.proto.data.ItemProto;
import app.transform.CircleTransform;
import com.hv.galsarel.proto.views.CircleThemeView;
import com.squareup.picasso.p;
import com.squareup.picasso.s;
import com.squareup.picasso.w;

import java.util.ArrayList;
import java.util.List;

/*
 * Simple RecyclerViewAdapter that implements {@link ItemTouchHelperAdapter} to respond to move and
 * dismiss events from an ItemTouchHelper.
 */
public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    /**
     * The positions RecyclerView passes in index this list, and its order is what onItemIdle
     * saves.
     */
    private final List<StationsItem> mItems = new ArrayList<>();
    private Context mContext;
    private final OnRecyclerDragListener mDragStartListener;
    private StationsTable stations;
    /**
     * Kept open after swapData so it can be closed on the next swap.
     */
    private Cursor prevCursor;
    /**
     * Read in onCreateViewHolder to choose the row or card layout, and in onBindViewHolder to
     * choose how the name is shown.
     */
    private boolean useRowLayoutView = false;
    /**
     * Set by onItemMove and cleared by onItemIdle, so a long-press without any move writes nothing
     * to StationsTable.
     */
    private boolean hasItemMoving = false;
    private StationStateListener mStationStateListener;
    private OnGetThemeInfo mOnGetThemeInfo;

    public RecyclerListAdapter(Context context, OnRecyclerDragListener dragListener) {
        mContext = context;
        mDragStartListener = dragListener;
        stations = new StationsTable();
        stations.setContext(context);
        // Stable ids come from getItemId, so each StationsItem id must be unique within mItems.
        setHasStableIds(true);
    }

    public void swapData(@Nullable Cursor c) {
        // The previous cursor is closed before it is replaced; the new one stays open until the
        // next call.
        if (prevCursor != null && !prevCursor.isClosed()) {
            prevCursor.close();
        }
        prevCursor = c;
        // A null or empty cursor leaves the list empty, and rows that ItemProto.fromCursor turns
        // into null are skipped.
        mItems.clear();
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    StationsItem item = ItemProto.fromCursor(c, StationsItem.class);
                    if (item != null) {
                        mItems.add(item);
                    }
                } while (c.moveToNext());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Example: an item with id 42 still reports 42 after moving from position 0 to 3, which
        // lets RecyclerView follow it.
        return mItems.get(position).id;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(useRowLayoutView ? R.layout.item_radio_station_row : R.layout.item_radio_station_card, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        final StationsItem item = mItems.get(position);
        // Reset on each bind because holders are reused for other items.
        holder.itemView.setVisibility(View.VISIBLE);

        if (useRowLayoutView) {
            holder.item_title.setText(item.name);
        } else {
            // Cards split the name at its first hyphen: "Radio X - Jazz" gives title "Radio X" on
            // one line and subtitle "Jazz", and "A-B-C" gives "A" and "B-C". With no hyphen, the
            // whole trimmed name gets two lines and an empty subtitle.
            final int pos = item.name.indexOf("-");

            if (pos == -1) {
                holder.item_title.setText(item.name.trim());
                holder.item_title.setMaxLines(2);
                holder.item_subtitle.setText("");
            } else {
                holder.item_title.setText(item.name.substring(0, pos).trim());
                holder.item_title.setMaxLines(1);
                holder.item_subtitle.setText(item.name.substring(pos + 1).trim());
            }
        }

        // Defaults when no listener is set: not playing, light theme, and both colors 0.
        boolean isPlaying = false;
        boolean isPaused = false;
        boolean theme_is_dark = false;
        int theme_primary = 0;
        int theme_play_icon_bg = 0;
        if (mStationStateListener != null) {
            isPlaying = mStationStateListener.isPlaying(item);
            isPaused = mStationStateListener.isPaused(item);
        }

        if (mOnGetThemeInfo != null) {
            theme_is_dark = mOnGetThemeInfo.isDarkTheme();
            theme_primary = mOnGetThemeInfo.getPrimaryColor();
            theme_play_icon_bg = mOnGetThemeInfo.getPlayIconBgColor();
        }

        // There are three states. A paused item shows the static icon that o.a builds from
        // favorite_play_anim_01_24dp and theme_primary. A playing item shows the progress bar
        // instead. An item that is not playing shows the outline play icon in the light or dark
        // theme color.
        if (isPlaying) {
            if (isPaused) {
                holder.item_current_play_anim.setVisibility(View.GONE);

                Drawable d = o.a(mContext, R.drawable.favorite_play_anim_01_24dp, theme_primary);
                holder.item_current_play_icon.setImageDrawable(d);
                holder.item_current_play_icon.setVisibility(View.VISIBLE);
            } else {
                // Below LOLLIPOP, both the indeterminate and the progress drawable of the bar are
                // replaced with the drawable from o.a; newer levels keep the bar's own drawables.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Drawable d = o.a(mContext, R.drawable.favorite_play_anim_01_24dp, theme_primary);
                    holder.item_current_play_anim.setIndeterminateDrawable(d);
                    holder.item_current_play_anim.setProgressDrawable(d);
                }
                holder.item_current_play_anim.setVisibility(View.VISIBLE);
                holder.item_current_play_icon.setVisibility(View.GONE);
            }
        } else {
            holder.item_current_play_anim.setVisibility(View.GONE);
            Drawable d = ContextCompat.getDrawable(mContext, R.drawable.ic_play_circle_outline_24dp);
            d = o.a(d, ContextCompat.getColor(mContext, !theme_is_dark ? R.color.theme_light_play_icon_color : R.color.theme_dark_play_icon_color));
            holder.item_current_play_icon.setImageDrawable(d);
            holder.item_current_play_icon.setVisibility(View.VISIBLE);
        }

        // The overlay and the primary circle color mark the playing item; other items use the
        // play-icon background color.
        holder.play_icon_overlay.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        holder.play_icon_bg.setCircleColor(isPlaying ? theme_primary : theme_play_icon_bg);

        final s picasso = PicassoApi.get(mContext).picasso();
        picasso.a(holder.item_logo); // cancel last request for view

        // The placeholder is set first so a reused holder never shows the previous item's logo. A
        // playing item, or one whose logo is null, keeps only the placeholder.
        holder.item_logo.setImageResource(R.drawable.transparent_bg);

        if (!isPlaying && item.logo != null) {
            final w creator = picasso.a(item.logo);
            if (!u.a(mContext.getApplicationContext())) {
                creator.a(p.OFFLINE);
            }
            creator.a(R.dimen.default_list_item_icon_size, R.dimen.default_list_item_icon_size);
            creator.a(new CircleTransform());
            creator.e();
            creator.b(R.drawable.transparent_bg);
            creator.a(holder.item_logo);
        }

        // Listeners are set on every bind so they capture this item and holder rather than those
        // of an earlier bind.
        holder.handleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClick != null) {
                    mOnItemClick.onClick(v, item);
                }
            }
        });

        holder.handleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // dragHolder is remembered so onItemIdle can pass it to onFinishDrag; returning
                // true consumes the long-press.
                mDragStartListener.onStartDrag(holder);
                dragHolder = holder;
                return true;
            }
        });

    }

    /**
     * Set on long-press and cleared in onItemIdle; it is null if onItemIdle runs without a
     * long-press first.
     */
    private ItemViewHolder dragHolder;

    @Override
    public void onItemDismiss(int position) {
        // The favorite status changes in StationsTable before the item leaves mItems, and
        // notifyItemRemoved then reports only that one position to RecyclerView.
        StationsItem station = mItems.get(position);
        stations.changeFavStatus(station, "Dashboard", null);
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        hasItemMoving = true;
        final StationsItem item1 = mItems.get(fromPosition);

        // Remove then insert, so moving from 0 to 2 in [A, B, C] gives [B, C, A]. Nothing is
        // stored here; onItemIdle saves the order.
        mItems.remove(fromPosition);
        mItems.add(toPosition, item1);
        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    /**
     * Ends a drag by reporting it through onFinishDrag, which may receive null. It saves the order
     * of mItems once, and only if onItemMove ran since the last call.
     */
    public void onItemIdle() {
        if (mDragStartListener != null) {
            mDragStartListener.onFinishDrag(dragHolder);
        }
        dragHolder = null;
        if (hasItemMoving) {
            stations.updateFavItemsPosition(mItems);
            hasItemMoving = false;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Holds an item's views; any field whose id is absent from the inflated layout is null, since
     * findViewById returns null for it.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        private final TextView item_title;
        private final TextView item_subtitle;
        public final CircleThemeView play_icon_overlay;
        public final CircleThemeView play_icon_bg;
        public final ImageView item_current_play_icon;
        public final ProgressBar item_current_play_anim;
        public final ImageView item_logo;
        private final View handleView;

        ItemViewHolder(View itemView) {
            super(itemView);
            item_title = (TextView) itemView.findViewById(R.id.item_title);
            item_subtitle = (TextView) itemView.findViewById(R.id.item_subtitle);

            item_current_play_icon = (ImageView) itemView.findViewById(R.id.item_current_play_icon);
            play_icon_overlay = (CircleThemeView) itemView.findViewById(R.id.play_icon_overlay);
            play_icon_bg = (CircleThemeView) itemView.findViewById(R.id.play_icon_bg);
            item_current_play_anim = (ProgressBar) itemView.findViewById(R.id.item_current_play_anim);

            item_logo = (ImageView) itemView.findViewById(R.id.item_logo);

            // The whole item view acts as the handle, so tap and long-press work anywhere on it.
            handleView = itemView;
        }

        @Override
        public void onItemSelected() {
            // 0x33000000 is black at alpha 0x33 (51 of 255, about 20%), shading the item while it
            // is selected.
            itemView.setBackgroundColor(0x33000000);
        }

        @Override
        public void onItemClear() {
            // Restores the light background drawable regardless of the theme.
            itemView.setBackgroundResource(R.drawable.dashboard_grid_item_bg_light);
        }
    }

    private OnItemClick mOnItemClick;

    public OnItemClick getOnClick() {
        return mOnItemClick;
    }

    public void setOnClick(OnItemClick mOnClick) {
        this.mOnItemClick = mOnClick;
    }

    public boolean isUseRowLayoutView() {
        return useRowLayoutView;
    }

    /**
     * Holders already inflated keep their layout; only holders created after the change use the
     * new one.
     */
    public void setUseRowLayoutView(boolean useRowLayoutView) {
        this.useRowLayoutView = useRowLayoutView;
    }

    public StationStateListener getStationStateListener() {
        return mStationStateListener;
    }

    public void setStationStateListener(StationStateListener stationStateListener) {
        mStationStateListener = stationStateListener;
    }

    public OnGetThemeInfo getOnGetThemeInfo() {
        return mOnGetThemeInfo;
    }

    public void setOnGetThemeInfo(OnGetThemeInfo onGetThemeInfo) {
        mOnGetThemeInfo = onGetThemeInfo;
    }
}
