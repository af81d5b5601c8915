/*
 * Builds a row of image tiles with optional text labels in a FlexboxLayout, each tile one column
 * wide according to the grid column count resource. bind keeps only TileListActionLayoutItem
 * entries and makes a key from their stable keys plus the style's visible flag. It recreates every
 * tile view only when that key's hash changes; otherwise the existing views stay. Each recreated
 * tile loads its picture through Picasso, shows its label when visible is 1, and hands its own
 * next value to the listener when tapped. Vertical padding is reapplied on every bind.
 */
package app.search.holder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.hv.galsarel.base.R;

import app.ads3.ListEventListener;

import app.feed.items.ItemListBlock;

import app.image.ImageLoader;

import app.station.TileListActionLayoutItem;

import app.theme.ThemeHelper;

import app.holders.BaseViewHolder;

import util.log.LogHelper;

import java.util.ArrayList;

public class TilesGridRowHolder extends BaseViewHolder {

    private final LogHelper.TagBuilder logger = LogHelper.create("TilesGridRowHolder");

    private final ListEventListener listener;
    private final FlexboxLayout flexLayout;

    public TilesGridRowHolder(@NonNull View itemView, ListEventListener listener) {
        super(itemView);
        this.listener = listener;
        this.flexLayout = itemView.findViewById(R.id.flex);
    }

    public static TilesGridRowHolder create(@NonNull ViewGroup parent, ListEventListener listener) {
        return new TilesGridRowHolder(BaseViewHolder.inflate(parent, R.layout.layout_search_tiles_grid_row), listener);
    }

    /**
     * Hash of the last built id sequence and label visibility. It is kept across binds of this
     * recycled holder.
     */
    private int lastHash = -1;

    public void bind(ItemListBlock gridItem) {

        ArrayList<Object> arrays = new ArrayList<>();
        StringBuilder hash = new StringBuilder();

        for (Object tile : gridItem.items) {
            // Entries of any other type are skipped for both the views and the key.
            if (tile instanceof TileListActionLayoutItem) {
                arrays.add(tile);
                hash.append(((TileListActionLayoutItem) tile).stableKey());
            }
        }
        // The flag follows a '|' separator, so toggling labels forces a rebuild even when the
        // tiles are the same: keys x and y with visible 1 give "xy|1". A null style and a null
        // flag both append "null", so they count as the same state.
        hash.append('|').append(gridItem.style != null ? gridItem.style.visible : null);

        // Rebuild the tile views only when the tile ids or the label visibility have changed
        int hashInt = hash.toString().hashCode();
        if (hashInt != lastHash) {
            lastHash = hashInt;

            // Clearing first keeps views from earlier builds out of the grid.
            flexLayout.removeAllViews();
            float spanCount = itemView.getResources().getInteger(R.integer.grid_colum_num);
            // Float division gives the basis fraction: 4 columns yield 0.25 of the row per tile.
            float ten = 1 / spanCount;

            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            for (final Object item : arrays) {
                TileListActionLayoutItem tile = (TileListActionLayoutItem) item;
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT
                );
                // -1 is the flexbox auto value for align-self. Zero grow keeps each tile at
                // exactly its basis, so a last row with fewer tiles than columns is not stretched.
                layoutParams.setAlignSelf(-1);
                layoutParams.setFlexGrow(0f);
                layoutParams.setFlexBasisPercent(ten);
                // Inflated against the row but not attached; its generated params are replaced
                // just below.
                View view = inflater.inflate(R.layout.layout_search_tiles_grid_row_entry, (ViewGroup) itemView, false);
                view.setLayoutParams(layoutParams);
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onData(tile.next);
                    }
                });
                flexLayout.addView(view);

                // The same tinted drawable serves as placeholder and error image for this tile.
                Drawable thumbPlaceholder = ThemeHelper.getTintedDrawable(itemView.getContext(), R.drawable.ic_music_placeholder, ContextCompat.getColor(itemView.getContext(), R.color.hr_white_87));

                ImageView img = view.findViewById(R.id.img);
                img.setBackgroundColor(ThemeHelper.getToolbarBgColor(itemView.getContext()));
                img.setContentDescription(tile.label);
                TextView txt = view.findViewById(R.id.txt);
                txt.setText(tile.label);
                // Labels show only when style.visible is exactly 1. Any other value, a null flag
                // or a missing style hides them with GONE, so they take no space.
                if (gridItem.style != null && gridItem.style.visible != null) {
                    txt.setVisibility(gridItem.style.visible == 1 ? View.VISIBLE : View.GONE);
                } else {
                    txt.setVisibility(View.GONE);
                }
                // fit() waits for the ImageView's measured size and scales the image to it.
                ImageLoader.get(itemView.getContext())
                        .picasso()
                        .load(tile.button)
                        .placeholder(thumbPlaceholder)
                        .error(thumbPlaceholder)
                        .fit()
                        .into(img);
            }
        }
        // Runs on every bind, outside the rebuild check, so new spacing applies even when the
        // tiles are kept.
        itemView.setPadding(
                itemView.getPaddingLeft(),
                gridItem.resolveTopDp(0, itemView.getContext()),
                itemView.getPaddingRight(),
                gridItem.resolveBottomDp(0, itemView.getContext())
        );
    }
}
