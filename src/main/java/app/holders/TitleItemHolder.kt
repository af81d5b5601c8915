package app.holders

import android.view.View
import android.widget.TextView
import app.contextmenu.item.MenuItemType60
import com.hv.galsarel.base.R

class TitleItemHolder(itemView: View) : BaseHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.title)

    fun bind(data: MenuItemType60) {
        // An empty title text falls back to titleRes, as a null one does.
        if (data.titleText.isNullOrEmpty()) {
            titleView.setText(data.titleRes)
        } else {
            titleView.text = data.titleText
        }

        // Disabled rows stay visible at half opacity.
        rootView.isEnabled = data.isEnabled
        rootView.alpha = if (data.isEnabled) 1f else .5f

        applyBackground(data, rootView)
    }
}
