/*
 * Lays out image tiles in a FlexboxLayout grid, each tile taking one column's share of the row
 * width from the grid column count resource. bindGrid keeps only TileListActionLayoutItem entries
 * and joins their stable keys into a string. It rebuilds the tile views only when that string's
 * hash differs from the previous bind. Each rebuilt tile loads its image with Picasso and sends
 * its own next value to the listener when tapped. Top and bottom padding are updated on every
 * bind, whether or not the tiles were rebuilt.
 */
package app.search.holder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.hv.galsarel.base.R;

import app.ads3.ListEventListener;

import app.feed.items.TilesGridItem;

import app.image.ImageLoader;

import app.station.TileListActionLayoutItem;

import app.theme.ThemeHelper;

import app.holders.BaseViewHolder;

import util.log.LogHelper;

import java.util.ArrayList;

@Deprecated
public class TilesGridHolder extends BaseViewHolder {

    private final LogHelper.TagBuilder logger = LogHelper.create("TilesGridHolder");

    private final ListEventListener listener;
    private final FlexboxLayout flexLayout;
    private TilesGridItem tiles;

    public TilesGridHolder(@NonNull View itemView, ListEventListener listener) {
        super(itemView);
        this.listener = listener;
        this.flexLayout = itemView.findViewById(R.id.flex);
    }

    public static TilesGridHolder create(@NonNull ViewGroup parent, ListEventListener listener) {
        return new TilesGridHolder(BaseViewHolder.inflate(parent, R.layout.layout_search_tiles_grid), listener);
    }

    /**
     * Starts at -1, so the first bind rebuilds unless the key's hash is itself -1. The value stays
     * with the holder through recycling, so the next bind keeps the views when the tile list is
     * unchanged.
     */
    private int lastHash = -1;

    public void bindGrid(TilesGridItem gridItem) {
        this.tiles = gridItem;

        ArrayList<Object> arrays = new ArrayList<>();
        StringBuilder hash = new StringBuilder();
        for (Object tile : gridItem.items) {
            // Entries of other types are left out of both the views and the key, so adding or
            // removing only such entries never triggers a rebuild.
            if (tile instanceof TileListActionLayoutItem) {
                arrays.add(tile);
                hash.append(((TileListActionLayoutItem) tile).stableKey());
            }
        }

        // Rebuild the tile views only when the set of tile ids has changed
        int hashInt = hash.toString().hashCode();
        if (hashInt != lastHash) {
            lastHash = hashInt;

            // Old views are removed before the new set is inflated, so the grid holds only the
            // current tiles.
            flexLayout.removeAllViews();
            // The column count is read as a float so the division yields a fraction: with 3
            // columns each tile's flex basis is 1/3, about 0.333 of the row width.
            float spanCount = itemView.getResources().getInteger(R.integer.grid_colum_num);
            float ten = 1 / spanCount;

            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            for (final Object item : arrays) {
                TileListActionLayoutItem tile = (TileListActionLayoutItem) item;
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT
                );
                // An align-self of -1 is the flexbox library's auto value. A flex grow of 0 keeps
                // tiles at their basis, so a short last row is not stretched.
                layoutParams.setAlignSelf(-1);
                layoutParams.setFlexGrow(0f);
                layoutParams.setFlexBasisPercent(ten);
                // Inflated against the row without attaching; the params made for it are replaced
                // by the flexbox ones on the next line.
                View view = inflater.inflate(R.layout.layout_search_tiles_grid_entry, (ViewGroup) itemView, false);
                view.setLayoutParams(layoutParams);
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onData(tile.next);
                    }
                });
                flexLayout.addView(view);

                // The tinted drawable is used while loading and on error. fit() makes Picasso wait
                // until the ImageView has a measured size and scale the image to it.
                Drawable thumbPlaceholder = ThemeHelper.getTintedDrawable(itemView.getContext(), R.drawable.ic_music_placeholder, ContextCompat.getColor(itemView.getContext(), R.color.hr_white_87));

                ImageView img = view.findViewById(R.id.img);
                img.setBackgroundColor(ThemeHelper.getToolbarBgColor(itemView.getContext()));
                img.setContentDescription(tile.label);
                ImageLoader.get(itemView.getContext())
                        .picasso()
                        .load(tile.button)
                        .placeholder(thumbPlaceholder)
                        .error(thumbPlaceholder)
                        .fit()
                        .into(img);
            }
        }
        // Padding is set outside the rebuild check, so changed top or bottom spacing is applied
        // even when the tiles are reused.
        itemView.setPadding(
                itemView.getPaddingLeft(),
                gridItem.resolveTopDp(0, itemView.getContext()),
                itemView.getPaddingRight(),
                gridItem.resolveBottomDp(0, itemView.getContext())
        );
    }
}
