/*
 * Menu item backed by a product entry, whose badge, title, description and click-listener
 * properties are null by default so subclasses can override them.
 */
package app.contextmenu.item

import android.text.Spanned
import android.view.View
import app.remote2.StoreProductsData.ProductItem
import app.settings.StateSource

open class SourceItem(val sourceData: ProductItem) : MenuItem2(), StateSource {

    open var topPadding = 0
    open var bottomPadding = 0
    open var extraTopPadding = 0

    /**
     * The enabled state follows the checked flag, which starts false and changes only through
     * setChecked.
     */
    override fun isEnabled() = checked
    override fun isVisible() = visible

    // View type of source list items.
    override fun getViewType() = 55

    open val badgeBackgroundColor: String?
        get() = null

    open val badgeTextColor: String?
        get() = null

    open val badgeText: Spanned?
        get() = null

    open val description: Spanned?
        get() = null

    open val titleText: Spanned?
        get() = null

    open val clickListener: View.OnClickListener?
        get() = null

    open fun isSelected(): Boolean {
        return false
    }

    open fun isSelectable(): Boolean {
        return true
    }

    private var checked = false
    private var visible = false

    open val isInteractive: Boolean
        get() = true

    fun setChecked(checked: Boolean) {
        this.checked = checked
    }
}
