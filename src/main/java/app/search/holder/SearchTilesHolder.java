/*
 * Lays out search tiles in a FlexboxLayout, each with a title, an image and a tinted background
 * built from a BlockItem. bind sizes the tiles from the screen width and a column count, then
 * walks the items by position. The child at the same index is reused, rebuilt only when its tagged
 * item differs, or inflated and appended when missing, and children beyond the item count are
 * removed. Tapping a tile sends its item's data to onData.
 */
package app.search.holder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.flexbox.FlexboxLayout;
import com.hv.galsarel.base.R;
import com.squareup.picasso.Picasso;

import app.ads3.ListEventListener;

import app.image.ImageLoader;

import app.feed.items.PaddedItemsBlock;

import feedmodel.BlockItem;

import app.holders.BaseViewHolder;

import app.theme.ThemeHelper;

import app.cover.ColorUtils;

import java.util.ArrayList;

public class SearchTilesHolder extends BaseViewHolder {

    private final Picasso picasso;
    private final FlexboxLayout flexLayout;
    private final ListEventListener listener;

    public SearchTilesHolder(@NonNull View itemView, ListEventListener listener) {
        super(itemView);
        this.listener = listener;
        flexLayout = itemView.findViewById(R.id.flexLayout);

        ImageLoader imageLoader = ImageLoader.get(itemView.getContext().getApplicationContext());
        picasso = imageLoader.picasso();
    }

    public static SearchTilesHolder create(@NonNull ViewGroup parent, ListEventListener listener) {
        return new SearchTilesHolder(inflate(parent, R.layout.layout_search_tiles), listener);
    }

    public void bind(PaddedItemsBlock data) {
        int px_pad = 0;
        if (data.itemPadding != null) {
            // itemPadding is scaled by display density and truncated to whole pixels; with no
            // value the tiles touch.
            px_pad = (int) (data.itemPadding * itemView.getContext().getResources().getDisplayMetrics().density);
        }
        itemView.setPadding(itemView.getPaddingLeft(), data.resolveTopDp(0, itemView.getContext()), itemView.getPaddingRight(), data.resolveBottomDp(0, itemView.getContext()));
        // Only left and top padding are set here because each tile adds its own right and bottom
        // margin, so every gap equals px_pad.
        flexLayout.setPadding(px_pad, px_pad, 0, 0);

        if (data.items != null && data.items.size() > 0) {

            int columns = itemView.getResources().getInteger(R.integer.dashboard_grid_columns);
            LayoutInflater inflator = LayoutInflater.from(itemView.getContext());
            // Example: a 1080 px screen, px_pad 8 and two columns give (1080 - 8) / 2 - 8 = 528,
            // and 8 + 2 * (528 + 8) = 1080, so the row fills the width exactly.
            int width = (itemView.getResources().getDisplayMetrics().widthPixels - px_pad) / columns - px_pad;
            // Height is 55% of the width but never below 108 dp; for 528 px at density 2 that is
            // max(290.4, 216), truncated to 290.
            int height = (int) Math.max(width * 0.55f, 108 * itemView.getResources().getDisplayMetrics().density);
            int i = 0;
            for (BlockItem item : data.items) {

                // getChildAt returns null once i reaches the child count, which marks where new
                // tiles must be created.
                View view = flexLayout.getChildAt(i);
                boolean addView = false;
                if (view == null) {
                    view = inflator.inflate(R.layout.layout_search_tiles_item, flexLayout, false);
                    addView = true;
                }

                // a reused tile showing the same item only needs its margins refreshed
                BlockItem taggedItem = (BlockItem) view.getTag();
                // Items are compared by toString(), so a tile whose item prints the same keeps its
                // old title, image and click listener.
                if (taggedItem == null || !taggedItem.toString().equals(item.toString())) {
                    FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(width, height);
                    params.setMargins(0, 0, px_pad, px_pad);

                    TextView title = view.findViewById(R.id.title);
                    title.setText(item.title);
                    title.setTextColor(ColorUtils.parseColorOr(item.textColor, Color.WHITE));

                    ImageView image = view.findViewById(R.id.image);
                    picasso.load(item.imageUrl).into(image);
                    view.setBackground(ThemeHelper.getTintedDrawable(view.getContext(), R.drawable.layout_outline_clip_black, ColorUtils.parseColorOr(item.backgroundColor, Color.BLACK)));

                    view.setLayoutParams(params);
                    view.setTag(item);
                    View bg = view.findViewById(R.id.item_ripple_bg);
                    bg.setOnClickListener((v) -> {
                        if (listener != null) {
                            listener.onData(item.data);
                        }
                    });
                    if (addView) {
                        flexLayout.addView(view);
                    }
                } else if (view.getLayoutParams() instanceof FlexboxLayout.LayoutParams) {
                    FlexboxLayout.LayoutParams currentParams = (FlexboxLayout.LayoutParams) view.getLayoutParams();
                    // Width and height are rewritten only when the margins differ from px_pad.
                    if (currentParams.rightMargin != px_pad || currentParams.bottomMargin != px_pad) {
                        currentParams.setMargins(0, 0, px_pad, px_pad);
                        currentParams.width = width;
                        currentParams.height = height;
                        view.setLayoutParams(currentParams);
                    }
                }
                i++;
            }
            // drop tiles left over from a longer previous list
            int extra = flexLayout.getChildCount() - data.items.size();
            if (extra > 0) {
                for (int j = 0; j < extra; j++) {
                    // After the loop i equals the item count, and each removal shifts the next
                    // child into index i; with 6 children and 4 items, index 4 is removed twice.
                    flexLayout.removeViewAt(i);
                }
            }
        } else {
            // A null or empty list clears every tile.
            flexLayout.removeAllViews();
        }
    }
}
