/*
 * Shows a tappable search card whose icon is tinted with the theme text colour and whose
 * background depends on full-black mode. All styling and the click listener are set once in init,
 * so they do not change when the holder is rebound. setItem only stores the item that a click
 * passes to the listener; until it is called, or after it is given null, a click sends null.
 */
package app.search.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.holders.BaseViewHolder
import app.ads3.ListEventListener
import app.feed.items.SearchButtonItem
import app.theme.ThemeHelper
import com.google.android.material.card.MaterialCardView
import com.hv.galsarel.base.R

class SearchButtonHolder(itemView: View, private val listener: ListEventListener?) : BaseViewHolder(itemView) {
    private val card: MaterialCardView = itemView.findViewById<MaterialCardView>(R.id.action)!!
    private var data: SearchButtonItem? = null

    init {
        itemView.findViewById<ImageView>(R.id.img)!!.setImageDrawable(
                ThemeHelper.getTintedDrawable(itemView.context, R.drawable.ic_search_main_fragment,
                        ThemeHelper.getThemeAttrColor(itemView.context, R.attr.theme_text)))

        card.setOnClickListener { v -> onCardClick(this@SearchButtonHolder, v) }
        // Full-black mode uses the toolbar button colour, otherwise the toolbar background colour.
        // The choice is made once at construction.
        if (ThemeHelper.isFullBlackMode(itemView.context)) {
            card.setCardBackgroundColor(ThemeHelper.getToolbarButtonColor(itemView.context))
        } else {
            card.setCardBackgroundColor(ThemeHelper.getToolbarBgColor(itemView.context))
        }
    }

    private fun onCardClick(holder: SearchButtonHolder, v: View?) {
        if (holder.listener != null) {
            // Passes the stored item, which may be null.
            holder.listener.onData(holder.data)
        }
    }

    fun setItem(item: SearchButtonItem?) {
        data = item
    }

    companion object {

        fun create(parent: ViewGroup, listener: ListEventListener?): SearchButtonHolder {
            return SearchButtonHolder(BaseViewHolder.createView(parent, R.layout.layout_search_button), listener)
        }
    }


}
