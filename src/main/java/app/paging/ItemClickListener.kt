/*
 * Single-method callback for a tap on a paged row, given its view and item.
 */
package app.paging

import android.view.View

fun interface ItemClickListener {
    fun onItemClick(view: View, item: PagingItem)
}
