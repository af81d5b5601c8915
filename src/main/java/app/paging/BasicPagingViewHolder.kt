package app.paging

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder of BasicPagingAdapter; bind gets null for a row not loaded yet.
 */
abstract class BasicPagingViewHolder<T : PagingItem>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T?)
}
