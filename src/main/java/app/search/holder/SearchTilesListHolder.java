/*
 * Shows a ButtonGroupBlock's tiles in an ActionsLayout and keeps its scroll position in a
 * CacheManager keyed by getItemId(). bind keeps only TileListActionLayoutItemCopy entries and
 * replaces the layout's items. The render callback labels each tile, sizes its image from the
 * block's dimensions and loads the button image, and a tap forwards the tile's next value to
 * onData. restoreState reapplies a saved state or scrolls to the start, and persistState stores
 * the current one.
 */
package app.search.holder;

import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belritra.widget.actionslayout.ActionsLayout;
import com.hv.galsarel.base.R;

import app.ads3.ListEventListener;

import app.ads3.CacheManager;

import app.image.ImageLoader;

import app.feed.items.ButtonGroupBlock;

import app.holders.BaseStateHolder;

import app.holders.BaseViewHolder;

import app.theme.ThemeHelper;

import app.station.TileListActionLayoutItemCopy;

import app.feed.items.ListItem;

import java.util.ArrayList;

public class SearchTilesListHolder extends BaseStateHolder {

    private final ActionsLayout actionsLayout;
    @Nullable
    private final CacheManager stateCallback;
    /**
     * Set by bind and read by the render callback, so tile sizes follow the block bound last;
     * before any bind the image keeps its inflated layout size.
     */
    private ButtonGroupBlock data;

    public SearchTilesListHolder(@NonNull View itemView, ListEventListener listener, @Nullable CacheManager stateCallback) {
        super(itemView);

        this.stateCallback = stateCallback;
        actionsLayout = itemView.findViewById(R.id.actionsLayout);
        actionsLayout.setOnItemRender((item, view) -> {
            // Entries of other types are left as the layout drew them.
            if (item instanceof TileListActionLayoutItemCopy) {
                TileListActionLayoutItemCopy itemTile = (TileListActionLayoutItemCopy) item;

                ImageView image = view.findViewById(R.id.img);
                TextView title = view.findViewById(R.id.text);

                // The label also serves as the image's accessibility description.
                image.setContentDescription(itemTile.label);

                view.setOnClickListener((v) -> {
                    if (listener != null) {
                        listener.onData(itemTile.next);
                    }
                });

                title.setText(itemTile.label);

                float dens = view.getResources().getDisplayMetrics().density;
                // Sizes default to 100 dp; each given dimension is in dp and scaled by density, so
                // width 80 at density 3 becomes 240 px while a missing height stays 300 px.
                int width = (int) (100 * dens);
                int height = (int) (100 * dens);

                if (data != null) {
                    if (data.dimensions != null) {
                        if (data.dimensions.width != null) {
                            width = (int) (data.dimensions.width * dens);
                        }
                        if (data.dimensions.height != null) {
                            height = (int) (data.dimensions.height * dens);
                        }
                    }

                    ViewGroup.LayoutParams params = image.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    image.setLayoutParams(params);
                }
                // The same tinted placeholder is shown while loading and on error, over a
                // background in the toolbar colour.
                Drawable placeholder = ThemeHelper.getTintedDrawable(view.getContext(), R.drawable.ic_music_placeholder, ContextCompat.getColor(view.getContext(), R.color.hr_white_87));
                image.setBackgroundColor(ThemeHelper.getToolbarBgColor(view.getContext()));
                // Picasso decodes the image at the computed pixel size, which matches the image
                // view's size whenever data is set.
                ImageLoader.get(view.getContext()).picasso().load(itemTile.button)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .resize(width ,height)
                        .into(image);
            }
        });
    }

    public static SearchTilesListHolder create(@NonNull ViewGroup parent, ListEventListener listener, @Nullable CacheManager stateCallback) {
        return new SearchTilesListHolder(BaseViewHolder.inflate(parent, R.layout.layout_search_tiles_list), listener, stateCallback);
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
                // A state saved earlier for this id brings back that scroll position; without one
                // the row starts at the beginning rather than keeping an earlier row's offset.
                actionsLayout.restoreLayoutState(parcelable);
            } else {
                actionsLayout.scrollToStart();
            }
            if (stateCallback != null) {
                stateCallback.track(getItemId(), this);
            }
        }
    }

    @Override
    public void persistState() {
        if (stateCallback != null) {
            // Nothing is stored when no CacheManager was given.
            stateCallback.put(getItemId(), saveState());
        }
    }

    public void bind(ButtonGroupBlock itemData) {
        data = itemData;
        ArrayList<ListItem> newItems = new ArrayList<>();
        // itemData.items must not be null; entries of any other type are dropped.
        for (Object item : itemData.items) {
            if (item instanceof TileListActionLayoutItemCopy) {
                TileListActionLayoutItemCopy faveItem = (TileListActionLayoutItemCopy) item;
                newItems.add(faveItem);
            }
        }
        // Top and bottom padding come from the block; left and right padding stay as inflated.
        itemView.setPadding(itemView.getPaddingLeft(), itemData.resolveTopDp(0, itemView.getContext()), itemView.getPaddingRight(), itemData.resolveBottomDp(0, itemView.getContext()));
        actionsLayout.replaceItems(newItems);
    }
}
