/*
 * Shows a private copy of context-menu items in a RecyclerView, creating holders by view type and
 * binding each item by its position. The update methods change the item objects in place and then
 * notify the position so the row rebinds. Items are found by comparing their style value with the
 * given id. The listener must be set before holders are created, because it is passed to each item
 * holder only when that holder is created.
 */
package app.contextmenu

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ItemAdapter(items: ArrayList<ContextMenuItem>) : RecyclerView.Adapter<ContextMenuItemHolder>() {

    /**
     * The list is copied, so later changes to the caller's list have no effect here, but the item
     * objects themselves are shared.
     */
    private val items: ArrayList<ContextMenuItem> = ArrayList(items)

    private var listener: ContextMenuItemListener? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // All items share the standard item view type.
        items[position]
        return 1
    }

    override fun onBindViewHolder(holder: ContextMenuItemHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ContextMenuItemHolder {
        return when (viewType) {
            // Only type 1 holders get the listener; types 2 to 4 create divider and text holders,
            // and any unknown type falls back to an item holder.
            1 -> ContextMenuItemHolder.create(parent, listener)
            2 -> DividerHolder.create(parent)
            3 -> DividerFullHolder.create(parent)
            4 -> TextHolder.create(parent)
            else -> ContextMenuItemHolder.create(parent, listener)
        }
    }

    fun setListener(listener: ContextMenuItemListener?): ItemAdapter {
        this.listener = listener
        return this
    }

    /**
     * Returns null instead of throwing when the position is out of range.
     */
    private fun findItem(position: Int): ContextMenuItem? {
        return try {
            items[position]
        } catch (e: Exception) {
            null
        }
    }

    fun updateItemIcon(position: Int, titleRes: Int, icon: Drawable?) {
        val item = findItem(position)
        if (item != null) {
            item.titleRes = titleRes
            item.icon = icon
            // A supplied drawable resets iconRes to 0, while a null icon leaves iconRes as it was.
            if (icon != null) {
                item.iconRes = 0
            }
        }
        // The position is notified even when no item was found there.
        notifyItemChanged(position)
    }

    fun updateItemState(position: Int, titleRes: Int, iconRes: Int, enabled: Boolean) {
        val item = findItem(position)
        if (item != null) {
            item.titleRes = titleRes
            item.iconRes = iconRes
            item.enabled = enabled
        }
        notifyItemChanged(position)
    }

    fun indexOfItemId(itemId: Int): Int {
        var i = 0
        for (item in items) {
            // Returns the first match, or -1 if there is none, whereas notifyItemChangedById
            // notifies every matching position.
            if (item.style == itemId) {
                return i
            }
            i++
        }
        return -1
    }

    fun findItemById(itemId: Int): ContextMenuItem? {
        for (item in items) {
            if (item.style == itemId) {
                return item
            }
        }
        return null
    }

    fun notifyItemChangedById(itemId: Int) {
        var i = 0
        for (item in items) {
            if (item.style == itemId) {
                notifyItemChanged(i)
            }
            i++
        }
    }
}
