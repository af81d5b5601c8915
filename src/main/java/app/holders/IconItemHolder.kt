/*
 * Binds a clickable row from a MenuItemType61, with a title and an optional icon. The whole row
 * forwards taps to the bound item's listener and drops to half opacity when disabled.
 */
package app.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.contextmenu.item.MenuItemType61
import com.hv.galsarel.base.R

class IconItemHolder(itemView: View) : BaseHolder(itemView) {

    private var item: MenuItemType61? = null

    private val titleView: TextView = itemView.findViewById(R.id.settingsItemText1)
    private val iconView: ImageView = itemView.findViewById(R.id.icon)

    init {
        itemView.setOnClickListener { onItemClick(it) }
    }

    fun bind(data: MenuItemType61) {
        item = data
        // Only a null title text falls back to titleRes; an empty one sets an empty title.
        if (data.titleText == null) titleView.setText(data.titleRes)
        else titleView.text = data.titleText

        // An iconRes of 0 leaves the image view untouched, so a recycled holder keeps the icon it
        // showed before.
        if (data.iconRes != 0) iconView.setImageResource(data.iconRes)

        rootView.isEnabled = data.isEnabled
        rootView.alpha = if (data.isEnabled) 1f else .5f
        applyBackground(data, rootView)
    }

    private fun onItemClick(v: View?) {
        item?.clickListener?.onClick(v)
    }
}
