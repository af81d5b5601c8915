/*
 * Binds a header row from a ClickableItem, with the title taken from literal text or a resource.
 * The close button is tinted once in init with the toolbar accent colour and forwards taps to the
 * bound item's listener. The item background goes on the radiusBox container.
 */
package app.holders

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import app.contextmenu.item.ClickableItem
import app.theme.ThemeHelper
import com.hv.galsarel.base.R

class SecondaryHeaderItemHolder(itemView: View) : BaseHolder(itemView) {

    private var item: ClickableItem? = null

    private val titleView: TextView = itemView.findViewById(R.id.headerTitle)
    private val subtitleView: TextView = itemView.findViewById(R.id.headerSecondaryTitle)
    private val container: View = itemView.findViewById(R.id.radiusBox)

    init {
        itemView.findViewById<View>(R.id.close).run {
            setOnClickListener { onItemClick(it) }
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ThemeHelper.getToolbarAccentColor(context)))
        }
    }

    /**
     * Overrides the inherited default tint with the theme_primary attribute colour, resolved from
     * the root view's context on each call.
     */
    override fun defaultTint(): ColorStateList {
        return ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(rootView.context, R.attr.theme_primary))
    }

    fun bind(data: ClickableItem) {
        item = data
        // If the title is empty and titleRes is 0, the title view keeps its old text, which on a
        // recycled holder is the previous item's title.
        if (data.title.isNullOrEmpty()) {
            if (data.titleRes != 0) titleView.setText(data.titleRes)
        } else {
            titleView.text = data.title
        }

        rootView.isEnabled = data.isEnabled
        rootView.alpha = if (data.isEnabled) 1f else .5f
        applyBackground(data, container)
    }

    private fun onItemClick(v: View?) {
        item?.clickListener?.onClick(v)
    }
}
