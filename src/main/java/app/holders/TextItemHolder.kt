/*
 * Binds a card from a MenuItemType66, with a title, a description and a close button. As in the
 * secondary header, the close button is tinted once in init with the toolbar accent colour and
 * forwards taps to the bound item. The default tint is the theme primary colour.
 */
package app.holders

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import app.contextmenu.item.MenuItemType66
import app.theme.ThemeHelper
import com.hv.galsarel.base.R

class TextItemHolder(itemView: View) : BaseHolder(itemView) {

    private var item: MenuItemType66? = null

    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val descView = itemView.findViewById<TextView>(R.id.desc)
    private val container: View = itemView.findViewById(R.id.radiusBox)

    init {
        itemView.findViewById<View>(R.id.close).run {
            setOnClickListener { onItemClick(it) }
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ThemeHelper.getToolbarAccentColor(context)))
        }
    }

    override fun defaultTint(): ColorStateList {
        return ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(rootView.context, R.attr.theme_primary))
    }

    fun bind(data: MenuItemType66) {
        item = data
        titleView.setText(data.title)
        descView.setText(data.description)
        // The description's drawable is tinted with the Material colorSurface attribute and built
        // anew on every bind.
        descView.background = ThemeHelper.getTintedDrawable(rootView.context, R.drawable.premium_is_active_bottom,
            ThemeHelper.getAttrColor(rootView.context, com.google.android.material.R.attr.colorSurface))
        // The item background goes on the radiusBox container, not the whole row.
        applyBackground(data, container)
    }

    private fun onItemClick(v: View?) {
        item?.clickListener?.onClick(v)
    }
}
