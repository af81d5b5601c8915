/*
 * Shows IconItems in a RecyclerView and passes clicks to a listener. setItems keeps the full list
 * in allItems and builds the shown list from it. With showAll the shown list is the full list;
 * otherwise it holds at most seven entries plus a trailing add button. Changes are applied through
 * DiffUtil, which compares items with IconItem.equals.
 */
package app.iconpicker;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

import java.util.ArrayList;

public class IconsAdapter extends RecyclerView.Adapter<IconViewHolder> {

    private final ArrayList<IconItem> items = new ArrayList<>();
    private final ArrayList<IconItem> allItems = new ArrayList<>();
    private final OnIconClickListener listener;
    private int layoutRes = 0;
    private boolean showAll = false;

    public IconsAdapter(OnIconClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A layoutRes of 0 selects the default cell layout. The value comes from the last setItems
        // call and affects only holders created afterwards.
        return new IconViewHolder(LayoutInflater.from(parent.getContext()).inflate((layoutRes == 0 ? R.layout.item_icons_grid_cell_icon : layoutRes), parent, false), listener);
    }

    /**
     * Only stores the flag. The shown list is rebuilt only by the next setItems call.
     */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setItems(ArrayList<IconItem> items, int layoutRes) {
        this.layoutRes = layoutRes;
        allItems.clear();
        if (items != null) {
            allItems.addAll(items);
        }
        ArrayList<IconItem> newItems;
        if (showAll) {
            newItems = new ArrayList<>(allItems);
        } else {
            // Takes at most seven items and always leaves out the last one. Ten items give 7 plus
            // the add button; five give 4 plus the button; zero or one give just the button.
            int sub_size = Math.max(0, Math.min(7, allItems.size() - 1));
            newItems = new ArrayList<>(allItems.subList(0, sub_size));
            IconItem button_add = new IconItem();
            button_add.isAddButton = true;
            newItems.add(button_add);
        }
        // The diff is computed before items is cleared because the callback holds a reference to
        // this same list.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new IconsDiffCallback(this.items, newItems));
        this.items.clear();
        this.items.addAll(newItems);
        result.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        if (showAll) {
            return items.size();
        } else {
            // In collapsed mode setItems never builds more than eight entries, so this cap matches
            // the list size.
            return Math.min(8, items.size());
        }
    }

    public interface OnIconClickListener {
        void onItemClick(IconItem iconItem);
    }

    private static class IconsDiffCallback extends DiffUtil.Callback {
        private final ArrayList<IconItem> oldItems;
        private final ArrayList<IconItem> newItems;

        public IconsDiffCallback(ArrayList<IconItem> oldItems, ArrayList<IconItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
        }

        /**
         * Returning true pairs every old item with any new one, so differences show up through
         * areContentsTheSame as change notifications.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return true;
        }
    }
}
