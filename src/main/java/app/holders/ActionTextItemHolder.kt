/*
 * Binds a single clickable action line from a MenuItemType59. The title is either literal text or
 * a string resource, and the whole row drops to half opacity when the item is disabled. The
 * row-wide listener set in init forwards taps to the bound item.
 */
package app.holders

import android.view.View
import android.widget.TextView
import app.contextmenu.item.MenuItemType59
import com.hv.galsarel.base.R

class ActionTextItemHolder(itemView: View) : BaseHolder(itemView) {

    private var item: MenuItemType59? = null

    private val textView: TextView = itemView.findViewById(R.id.action_text)

    init {
        itemView.setOnClickListener { onItemClick(it) }
    }

    fun bind(data: MenuItemType59) {
        item = data
        // An empty title text falls back to titleRes, as a null one does.
        if (data.titleText.isNullOrEmpty()) textView.setText(data.titleRes)
        else textView.text = data.titleText

        rootView.isEnabled = data.isEnabled
        rootView.alpha = if (data.isEnabled) 1f else .5f
    }

    private fun onItemClick(v: View?) {
        item?.clickListener?.onClick(v)
    }
}
