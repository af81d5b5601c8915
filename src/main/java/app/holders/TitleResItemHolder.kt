/*
 * Shows a dimmed section title from a string resource.
 */
package app.holders

import android.view.View
import android.widget.TextView
import app.contextmenu.item.MenuItemType64
import app.theme.ThemeHelper
import com.hv.galsarel.base.R

class TitleResItemHolder(itemView: View) : BaseHolder(itemView) {
    /**
     * Nullable because findViewById returns null when the layout has no title view; bind then does
     * nothing.
     */
    private val titleView: TextView? = itemView.findViewById(R.id.title)

    fun bind(data: MenuItemType64?) {
        // A null item or a titleRes of 0 returns early, so the previous text stays.
        if (data == null || data.titleRes == 0) return
        titleView?.let {
            it.setText(data.titleRes)
            // Dimmer in dark mode: alpha 0.3 there, 0.5 otherwise.
            it.alpha = if (ThemeHelper.isDarkMode(it.context)) .3f else .5f
        }
    }
}
