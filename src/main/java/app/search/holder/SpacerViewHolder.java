/*
 * A blank row that gets its height from a SpacerItem through updateHeight; nothing else is bound.
 */
package app.search.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

import app.feed.items.SpacerItem;
import app.holders.BaseViewHolder;

/**
 * Empty row whose height is the item's size in dp.
 */
public class SpacerViewHolder extends BaseViewHolder {

    public SpacerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static SpacerViewHolder create(@NonNull ViewGroup parent) {
        return new SpacerViewHolder(inflate(parent, R.layout.layout_spacer));
    }

    public void updateHeight(SpacerItem item) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Converts dp to px by screen density and truncates: 16 dp at density 2.625 gives 42.0, so
        // 42 px, and 10 dp at 1.5 gives 15.
        params.height = (int) (item.sizeInDp * itemView.getResources().getDisplayMetrics().density);
        itemView.setLayoutParams(params);
    }
}
