/*
 * Binds a radio-style selectable row from a SourceItem, with a title, an optional description and
 * an optional coloured badge. clickBox, cast to CheckableLinearLayout, holds the checked state and
 * the inner top padding. rootView holds the outer padding and a tinted background. Enabled state
 * is set twice, first from isSelectable and then from isInteractive. The second pass wins for
 * rootView and element, while the radio button keeps the isSelectable value.
 */
package app.holders

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.material.radiobutton.MaterialRadioButton
import app.contextmenu.item.SourceItem
import app.cover.ColorUtils
import app.theme.ThemeHelper
import com.hv.galsarel.base.R
import com.hv.galsarel.proto.views.CheckableLinearLayout

class BadgeRadioItemHolder(itemView: View) : BaseHolder(itemView) {

    private var item: SourceItem? = null

    private val titleView: TextView = itemView.findViewById(R.id.settingsItemText1)
    private val descView: TextView = itemView.findViewById(R.id.settingsItemText2)
    private val badgeView: TextView = itemView.findViewById(R.id.badge)
    private val radioButton: MaterialRadioButton = itemView.findViewById(R.id.radio)
    private val titleBox: View = itemView.findViewById(R.id.titleBox)
    private val clickBox: View = itemView.findViewById(R.id.itemClickBox)

    init {
        clickBox.setOnClickListener { onItemClick(itemView, it) }
        titleView.tag = null
    }

    fun bind(data: SourceItem) {
        item = data
        // The cast throws ClassCastException if the layout's itemClickBox is not a
        // CheckableLinearLayout.
        val element = clickBox as CheckableLinearLayout
        titleView.text = data.titleText
        data.description.let {
            descView.text = it
            // A null or empty description uses GONE, so the line takes no space at all.
            descView.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // The checked state follows isSelected.
        element.isChecked = data.isSelected()

        data.badgeText.let {
            badgeView.text = it
            // Badge text colour is parsed from badgeTextColor, falling back to theme_text_compat.
            // Its background is tinted from badgeBackgroundColor, falling back to red.
            badgeView.setTextColor(ColorUtils.parseColorOr(
                data.badgeTextColor,
                ThemeHelper.getThemeAttrColor(rootView.context, R.attr.theme_text_compat)
            ))
            badgeView.background = ThemeHelper.getTintedDrawable(
                rootView.context, R.drawable.sel_tag_badge_bg,
                ColorUtils.parseColorOr(data.badgeBackgroundColor, Color.RED)
            )
            // The badge colours are set even when it is hidden; only visibility depends on the
            // badge text.
            badgeView.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        radioButton.isEnabled = data.isSelectable()
        rootView.isEnabled = data.isSelectable()
        element.isEnabled = data.isSelectable()
        // Non-selectable rows fade by part: title box and radio go from 1 to 0.4, the title from 1
        // to 0.95, and the description from 0.95 to 0.6.
        titleBox.alpha = if (data.isSelectable()) 1f else .4f
        radioButton.alpha = if (data.isSelectable()) 1f else .4f
        titleView.alpha = if (data.isSelectable()) 1f else .95f
        descView.alpha = if (data.isSelectable()) .95f else .6f

        // Top padding is the item padding dimension plus extraTopPadding, e.g. 16px + 2 = 18px.
        element.setPadding(
            element.paddingLeft,
            rootView.resources.getDimensionPixelSize(R.dimen.activity_settings_item_padding) + data.extraTopPadding,
            element.paddingRight, element.paddingBottom
        )
        // The same horizontal padding goes on both sides of rootView, and this call replaces
        // whatever vertical padding the layout set.
        val paddingLine = rootView.resources.getDimensionPixelSize(R.dimen.settings_item_radio_padding_line)
        // Top padding comes from topPadding and bottom padding from bottomPadding.
        rootView.setPadding(paddingLine, data.topPadding, paddingLine, data.bottomPadding)
        applyBackground(data, clickBox)
        // rootView's background is tinted with the theme_primary colour, while clickBox gets the
        // plain item background just above.
        applyBackgroundTinted(data, rootView, ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(rootView.context, R.attr.theme_primary)))
        // isInteractive is applied last, so it decides the final enabled state of rootView and
        // element, overriding isSelectable above.
        rootView.isEnabled = data.isInteractive
        element.isEnabled = data.isInteractive
        rootView.alpha = if (data.isInteractive) 1f else .5f
    }

    /**
     * The listener gets the holder's itemView, not the clickBox that was tapped, so it always sees
     * the whole row.
     */
    private fun onItemClick(itemView: View, v: View?) {
        item?.clickListener?.onClick(itemView)
    }
}
