/*
 * Shows an ExpandableItem's children as a grid inside one row. The constructor builds the nested
 * RecyclerView once, with its column count, spacing and an adapter whose icon clicks are forwarded
 * to the item bound at that moment. bind swaps in the new item, passes the expanded flag, children
 * and cell layout to the adapter, then applies the background.
 */
package app.holders;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

import app.contextmenu.item.ExpandableItem;
import app.iconpicker.GridSpacingDecoration;
import app.iconpicker.IconsAdapter;

public class GridHolder extends BaseHolder {

    private ExpandableItem current;

    private final RecyclerView recycler;
    private final IconsAdapter adapter;

    public GridHolder(View view) {
        super(view);
        // The same span feeds both the layout manager and the spacing decoration, so the column
        // count and the gaps stay in agreement.
        int span = view.getResources().getInteger(R.integer.grid_column_count);
        recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new GridLayoutManager(view.getContext(), span));
        recycler.addItemDecoration(new GridSpacingDecoration(span, view.getResources().getDimensionPixelSize(R.dimen.grid_cell_spacing), false));
        // With no animator, cell changes after setShowAll or setItems appear at once.
        recycler.setItemAnimator(null);
        // Reads current at click time. Does nothing before the first bind or when the item has no
        // icon click listener.
        adapter = new IconsAdapter(item -> {
            if (current != null && current.getIconClickListener() != null) {
                current.getIconClickListener().onItemClick(item);
            }
        });
        recycler.setAdapter(adapter);
    }

    public void bind(ExpandableItem menuItem) {
        // Stored first so the click callback built in the constructor targets this item from now
        // on.
        current = menuItem;
        adapter.setShowAll(menuItem.isExpanded());
        adapter.setItems(menuItem.getChildren(), menuItem.getCellLayoutRes());

        applyBackground(menuItem, rootView);
    }

}
