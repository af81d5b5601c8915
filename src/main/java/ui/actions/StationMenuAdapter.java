/*
 * Feeds ListItems into action views whose size comes from a shared ActionsLayout. updateItems
 * applies a DiffUtil result and reports whether anything differed. replaceItems refills the
 * current list and redraws everything. Binding does not fill views itself: it sizes each holder
 * and passes the item and view to the ItemClickListener.
 */
package ui.actions;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.widget.actionslayout.ActionsLayout;

import app.feed.items.ListItem;

import java.util.ArrayList;

public class StationMenuAdapter extends RecyclerView.Adapter<ActionsViewHolder> {

    /**
     * Holds the very list given to updateItems. A later replaceItems clears and refills that same
     * list object, and getItems exposes it directly.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    private ItemClickListener clickListener;

    private final ActionsLayout actionsLayout;
    private final int itemLayoutRes;

    public StationMenuAdapter(ActionsLayout actionsLayout, int itemLayoutRes) {
        this.actionsLayout = actionsLayout;
        this.itemLayoutRes = itemLayoutRes;
        setHasStableIds(false);
    }

    /**
     * The new list is compared against the old one before the field is swapped. The diff is then
     * dispatched to this adapter, and the return value is the callback's changed flag.
     */
    public boolean updateItems(ArrayList<ListItem> newItems) {

        final ItemDiffCallback diffCallback = new ItemDiffCallback(newItems, this.items);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        this.items = newItems;
        diffResult.dispatchUpdatesTo(this);
        return diffCallback.hasChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void replaceItems(ArrayList<ListItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<ListItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull ActionsViewHolder holder, int position) {
        holder.applyMeasuredSize(actionsLayout);
        if (clickListener != null) {
            clickListener.onItemClick(items.get(position), holder.itemView);
        }
    }

    @NonNull
    @Override
    public ActionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ActionsViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false)
        ).applyMeasuredSize(actionsLayout);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).stableKey();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Matches items by stableKey and compares contents with equals. changed starts true when the
     * list sizes differ, becomes true on the first compared pair that differs by key or contents,
     * and is never reset.
     */
    private static class ItemDiffCallback extends DiffUtil.Callback {

        private final ArrayList<ListItem> newItems, oldItems;
        private boolean changed;

        ItemDiffCallback(ArrayList<ListItem> newItems, ArrayList<ListItem> oldItems) {

            this.newItems = newItems;
            this.oldItems = oldItems;
            this.changed = this.oldItems.size() != this.newItems.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ListItem oldItem = this.oldItems.get(oldItemPosition);
            ListItem newItem = this.newItems.get(newItemPosition);
            if (!changed) {
                changed = !newItem.equals(oldItem);
            }
            return newItem.equals(oldItem);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            ListItem oldItem = this.oldItems.get(oldItemPosition);
            ListItem newItem = this.newItems.get(newItemPosition);
            if (!changed) {
                // For example, old [A, B] and new [A, C] have the same size. Comparing B with C
                // finds different keys and sets changed to true.
                changed = oldItem.stableKey() != newItem.stableKey();
            }
            return oldItem.stableKey() == newItem.stableKey();
        }

        @Override
        public int getNewListSize() {
            return this.newItems.size();
        }

        @Override
        public int getOldListSize() {
            return this.oldItems.size();
        }

        boolean hasChanged() {
            return changed;
        }
    }


}
