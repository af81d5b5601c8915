/*
 * Binds a header row from a MenuItemType57: a title from a string resource and a close button. The
 * close button forwards taps to the bound item's listener. The item background goes on the
 * radiusBox container rather than the row.
 */
package app.holders

import android.view.View
import android.widget.TextView
import app.contextmenu.item.MenuItemType57
import com.hv.galsarel.base.R

class HeaderItemHolder(itemView: View) : BaseHolder(itemView) {

    private var item: MenuItemType57? = null

    private val titleView: TextView = itemView.findViewById(R.id.headerTitle)
    private val container: View = itemView.findViewById(R.id.radiusBox)

    init {
        itemView.findViewById<View>(R.id.close).setOnClickListener { onItemClick(it) }
    }

    fun bind(data: MenuItemType57) {
        item = data
        titleView.setText(data.titleRes)
        applyBackground(data, container)
    }

    private fun onItemClick(v: View?) {
        item?.clickListener?.onClick(v)
    }
}
