/*
 * Binds a two-button confirmation row from a MenuItemType65. bind stores the item, sets both
 * labels and applies the same enabled state and dimming to both cards. The click listeners are
 * wired once in init and read the stored item on each tap, so a tap before the first bind does
 * nothing.
 */
package app.holders

import android.view.View
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import app.contextmenu.item.MenuItemType65
import app.cover.ColorUtils
import app.theme.ThemeHelper
import com.hv.galsarel.base.R

class ActionPairItemHolder(itemView: View) : BaseHolder(itemView) {

    /**
     * Null until bind, then replaced on every rebind, so a recycled view always calls the
     * listeners of the item it currently shows.
     */
    private var item: MenuItemType65? = null

    private val cancelCard: MaterialCardView = itemView.findViewById(R.id.actionCancel)
    private val agreeCard: MaterialCardView = itemView.findViewById(R.id.actionAgree)
    private val cancelText: TextView = itemView.findViewById(R.id.actionCancelText)
    private val agreeText: TextView = itemView.findViewById(R.id.actionAgreeText)

    init {
        cancelCard.setOnClickListener { onCancelClick(it) }
        agreeCard.setOnClickListener { onAgreeClick(it) }
    }

    fun bind(data: MenuItemType65) {
        item = data
        // Cancel shows cancelText and agree shows agreeText.
        cancelText.setText(data.cancelText)
        agreeText.setText(data.agreeText)

        cancelCard.isEnabled = data.isEnabled
        cancelCard.alpha = if (data.isEnabled) 1f else .5f
        // In dark mode the cancel card uses the overlay surface colour lightened by 0.05. In light
        // mode it uses that colour unchanged. The agree card's background is not touched here.
        if (ThemeHelper.isDarkMode(rootView.context)) {
            cancelCard.setCardBackgroundColor(
                ColorUtils.lighten(
                    ThemeHelper.getOverlaySurfaceColor(
                        rootView.context
                    ), .05f
                )
            )
        } else {
            cancelCard.setCardBackgroundColor(ThemeHelper.getOverlaySurfaceColor(rootView.context))
        }

        // The agree card follows the same isEnabled flag as cancel, so both buttons are always
        // enabled or dimmed together.
        agreeCard.isEnabled = data.isEnabled
        agreeCard.alpha = if (data.isEnabled) 1f else .5f
    }

    /**
     * Cancel is routed to cancelClickListener, agree to clickListener.
     */
    private fun onCancelClick(v: View?) {
        item?.cancelClickListener?.onClick(v)
    }

    private fun onAgreeClick(v: View?) {
        item?.clickListener?.onClick(v)
    }
}
