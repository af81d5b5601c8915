/*
 * Keeps one LoadState and turns it into zero or one rows. The setter compares visibility before
 * and after to send the matching RecyclerView change. Create and bind both pass the current state
 * to the subclass instead of the view type or position.
 */
package app.paging

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * One row below a paged list that shows its append state: present while loading or failed.
 */
abstract class LoadStateAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var loadState: LoadState = LoadState.NotLoading
        set(value) {
            val before = displayLoadStateAsItem(field)
            val after = displayLoadStateAsItem(value)
            field = value
            // Example: NotLoading to Loading inserts row 0, Loading to Error changes it, and Error
            // to NotLoading removes it; a change between two hidden states sends nothing.
            if (before && !after) notifyItemRemoved(0)
            else if (after && !before) notifyItemInserted(0)
            else if (after) notifyItemChanged(0)
        }

    abstract fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): VH

    abstract fun onBindViewHolder(holder: VH, loadState: LoadState)

    open fun displayLoadStateAsItem(loadState: LoadState): Boolean {
        return loadState is LoadState.Loading || loadState is LoadState.Error
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return onCreateViewHolder(parent, loadState)
    }

    final override fun onBindViewHolder(holder: VH, position: Int) {
        onBindViewHolder(holder, loadState)
    }

    override fun getItemCount(): Int {
        return if (displayLoadStateAsItem(loadState)) 1 else 0
    }
}
