/*
 * Shows the premium offer screen as a list of settings rows. The list starts with a header. While
 * premium is not active, it adds selectable store products and a purchase row. Feature rows that
 * open dialogs and a footer follow. onCreateView inflates the layout and wires the toolbar, the
 * bottom action button and a SettingsAdapter. It then obtains a PremiumInfoViewModel: the loading
 * stream toggles the loader overlay, and the billing stream calls bindProducts, which clears and
 * refills the adapter. selectedProduct and purchasing are shared by the rows, the action button
 * and the billing lifecycle overrides. Rows read these fields lazily when bound, so a change only
 * shows after the next refresh.
 */
package app.fragments2

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.PurchaseCallback
import app.billing.PurchaseDetails
import app.contextmenu.item.ClickableItem
import app.contextmenu.item.MenuItemType29
import app.contextmenu.item.MenuItemType61
import app.contextmenu.item.MenuItemType10
import app.contextmenu.item.MenuItemType60
import app.contextmenu.item.MenuItemType57
import app.contextmenu.item.MenuItemType66
import app.contextmenu.item.MenuItemType65
import app.contextmenu.item.MenuItemType12
import app.contextmenu.item.MenuItem2
import app.contextmenu.item.SourceItem
import app.cover.ToastUtils
import app.cover.VariousHelper
import app.fragments.BaseFragment
import app.playservices.StationLinks
import app.premium.PremiumAlreadyDialog
import app.premium.PremiumInfoSliderDialog
import app.remote2.StoreProductsData
import app.settings.SettingsAdapter
import app.theme.ThemeHelper
import com.google.android.material.button.MaterialButton
import com.hv.galsarel.base.R
import com.hv.galsarel.proto.ActivityBilling
import com.hv.galsarel.proto.prefs.Prefs
import com.hv.galsarel.proto.views.RecyclerViewHv
import com.hv.galsarel.translations.R.string
import premium.repository.PremiumInfoViewModel
import premium.repository.PremiumViewModelFactory

/**
 * Passes itself to SettingsAdapter as the BindGate, answering canBind with isAdded.
 */
class PremiumInfoFragment : BaseFragment(), SettingsAdapter.BindGate {

    /**
     * Hidden toolbar item carrying the loading action view, created once in onCreateView.
     */
    @Transient
    private var loadingMenuItem: MenuItem? = null

    /**
     * Overlay over the list, toggled by the view model's loading stream; null until onCreateView
     * has run.
     */
    @Transient
    private var loaderView: View? = null

    /**
     * Bottom button whose label updateBuyButtonText resets; its click handler repeats the purchase
     * row's flow except for the purchasing check.
     */
    @Transient
    private var actionButton: MaterialButton? = null

    /**
     * Created in onCreateView; bindProducts does nothing while it is still null.
     */
    @Transient
    private var adapter: SettingsAdapter? = null

    /**
     * Product the buy actions purchase. bindProducts sets it to the first product only when it is
     * null, so a pick survives rebinding unless a billing update has resetSelection. Product rows
     * compare against it by equality.
     */
    @Transient
    private var selectedProduct: StoreProductsData.ProductItem? = null
    private var toolbar: Toolbar? = null
    /**
     * True from onPurchaseStarted until onPurchaseFinished. While it is set, rows report
     * themselves disabled or non-interactive and the purchase row shows its waiting text. Rows
     * read it when bound, so they reflect a change only after the list is bound again.
     */
    private var purchasing = false
    /**
     * Stays null when the app or billing manager is missing in onCreateView; requestClose then
     * does nothing and no billing update ever binds the list.
     */
    private var viewModel: PremiumInfoViewModel? = null

    /**
     * Rebuilds the whole list on each call: reset, then every row appended in display order, then
     * one notifyDataSetChanged at the end. With premium active it adds a close header and one
     * fixed row. Otherwise it adds a header with the store header_text, then the product radio
     * rows and purchase row when products exist. Both paths continue into the feature section and
     * footer.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun bindProducts(storeProducts: StoreProductsData?) {
        adapter?.let { adapter ->
            adapter.reset()

            if (isPremiumActive) {
                // Premium already active: a header row whose click finishes the hosting activity.
                adapter.addItem(object : MenuItemType57() {
                    override fun getTitleRes(): Int {
                        return string.premium_info_top_header
                    }

                    fun getDescriptionRes(): Int {
                        return string.premium_info_top_desc
                    }

                    override fun getClickListener(): View.OnClickListener? {
                        return View.OnClickListener {
                            val activity = activity
                            activity?.finish()
                        }
                    }
                })

                adapter.addItem(MenuItemType66())
            } else {
                // fullHeader is a constant true, so isCollapsed always returns false.
                val fullHeader = true
                adapter.addItem(object : ClickableItem() {
                    fun isCollapsed(): Boolean {
                        return !fullHeader
                    }

                    override fun isEnabled(): Boolean {
                        return !purchasing
                    }

                    override fun isVisible(): Boolean {
                        return true
                    }

                    override fun getTitleRes(): Int {
                        return string.premium_info_top_header_free
                    }

                    // Remote header text; null when storeProducts is null or the field is unset.
                    override fun getTitle(): String? {
                        return storeProducts?.header_text
                    }

                    override fun getClickListener(): View.OnClickListener? {
                        return View.OnClickListener {
                            val activity = activity
                            activity?.finish()
                        }
                    }
                })

                val products = storeProducts?.products
                // Product rows and the purchase row exist only with at least one product; with
                // null or empty products the header is followed directly by the divider-style item
                // below.
                if (products != null && products.isNotEmpty()) {

                    // Falls back to the first product only when nothing is selected, so a user's
                    // choice survives a rebind with the same data.
                    if (selectedProduct == null) {
                        selectedProduct = products[0]
                    }
                    // Sets the bottom button to the buy label now that a selection exists.
                    updateBuyButtonText()

                    // Rows and dividers are collected first so the trailing divider and edge
                    // paddings can be adjusted before anything reaches the adapter.
                    val radioItems = ArrayList<MenuItem2>()
                    // Each product adds a radio row followed by a divider, giving 2n items for n
                    // products.
                    for (product in products) {

                        val radioItem = object : SourceItem(product) {

                            override fun isEnabled(): Boolean {
                                // Enabled when disabled is absent or exactly 0; any other value,
                                // for example 1, disables the row.
                                return if (product.disabled != null) product.disabled == 0 else true
                            }

                            // Rows stay enabled while a purchase runs but stop reacting to clicks.
                            override val isInteractive: Boolean get() {
                                return !purchasing
                            }

                            override fun isSelected(): Boolean {
                                // Selection is equality with selectedProduct rather than a flag on
                                // the row, so changing the field and rebinding moves the mark.
                                return sourceData == selectedProduct
                            }

                            // Badge colors come straight from the product's sale tag fields, as
                            // strings.
                            override val badgeBackgroundColor: String? get() {
                                return product.sale_tag_bg
                            }

                            override val badgeTextColor: String? get() {
                                return product.sale_tag_color
                            }

                            // Badge, description and title are resolved as HTML against the
                            // activity; each getter returns null when the fragment has no
                            // activity.
                            override val badgeText: Spanned? get() {
                                val activity = activity
                                if (activity != null) {
                                    return VariousHelper.resolveHtmlString(activity, product.sale_tag_text)
                                }
                                return null
                            }

                            override val description: Spanned? get() {
                                val activity = activity
                                if (activity != null) {
                                    return VariousHelper.resolveHtmlString(activity, product.product_desc)
                                }
                                return null
                            }

                            override val titleText: Spanned? get() {
                                val activity = activity
                                if (activity != null) {
                                    return VariousHelper.resolveHtmlString(
                                        activity,
                                        product.product_name
                                    )
                                }
                                return null
                            }

                            override val clickListener: View.OnClickListener? get() {
                                return View.OnClickListener {
                                    updateBuyButtonText()
                                    // The whole list is refreshed so the previously selected row
                                    // also drops its selected state.
                                    selectedProduct = sourceData
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }
                        // Every row starts with the same dimension for top and bottom padding;
                        // the first and last rows are adjusted further down.
                        radioItem.topPadding = (
                            resources.getDimensionPixelSize(R.dimen.settings_item_radio_padding_line)
                        )
                        radioItem.bottomPadding = (
                            resources.getDimensionPixelSize(R.dimen.settings_item_radio_padding_line)
                        )
                        radioItems.add(radioItem)
                        radioItems.add(MenuItemType29())
                    }
                    // drop the divider after the last product
                    if (radioItems.size > 1) {
                        // With three products the list holds 6 items; removing the last leaves 5:
                        // row, divider, row, divider, row. Since every product adds two items, the
                        // size is always above 1 here.
                        radioItems.removeAt(radioItems.size - 1)
                    }
                    // After the removal the last element is always a product row, so the cast
                    // holds; it gets setChecked(true) whichever product is selected.
                    if (radioItems.isNotEmpty()) {
                        (radioItems[radioItems.size - 1] as SourceItem).setChecked(true)

                        // Only with two or more products: the last row gets top padding 0, and
                        // the first gets bottom padding 0 plus an extra top padding of 8 dp in
                        // pixels (density 2.0 gives 16).
                        if (radioItems.size > 1) {
                            (radioItems[radioItems.size - 1] as SourceItem).topPadding = 0

                            (radioItems[0] as SourceItem).bottomPadding = 0
                            (radioItems[0] as SourceItem).extraTopPadding =
                                resources.displayMetrics.density.times(8).toInt()
                        }
                    }
                    // Added as one batch after the edge paddings are set.
                    adapter.addItems(radioItems)
                    adapter.addItem(MenuItemType10())
                    // Purchase row: a click starts billing for the selected product, a click on
                    // cancel finishes the activity.
                    adapter.addItem(object : MenuItemType65() {

                        override fun getClickListener(): View.OnClickListener? {
                            // When premium is active or a purchase is already running, the click
                            // only calls requestClose and no new purchase starts.
                            return View.OnClickListener { v: View? ->
                                if (isPremiumActive) {
                                    requestClose()
                                    return@OnClickListener
                                }
                                if (purchasing) {
                                    requestClose()
                                    return@OnClickListener
                                }
                                val activity = activity

                                // Purchases need the hosting activity to be an ActivityBilling;
                                // with any other host the click does nothing.
                                if (activity is ActivityBilling) {
                                    // With no selection, a billing-problem toast is shown instead
                                    // of starting a purchase.
                                    if (selectedProduct != null) {
                                        // Starts billing for the selected sku with the tag
                                        // purchase_info. Every callback method is empty, so this
                                        // screen reacts to a purchase only through the lifecycle
                                        // overrides below and the billing stream.
                                        activity.startPurchase(
                                            selectedProduct!!.sku,
                                            null,
                                            object : PurchaseCallback {
                                                override fun onSuccess(productId: String) {}

                                                override fun onCancelled() {

                                                }

                                                override fun onPurchased(
                                                    purchaseDetails: PurchaseDetails,
                                                    externalData: Any
                                                ) {

                                                }

                                                override fun onError(
                                                    errorCode: Int,
                                                    message: String?,
                                                    e: Any
                                                ) {}

                                                override fun onDismissed() {

                                                }
                                            },
                                            "purchase_info"
                                        )
                                    } else {
                                        ToastUtils.showToast(
                                            activity,
                                            string.premium_info_billing_problem,
                                            false
                                        )
                                    }
                                }
                            }
                        }

                        override fun getCancelClickListener(): View.OnClickListener? {
                            return View.OnClickListener { v: View? ->
                                val activity = activity
                                activity?.finish()
                            }
                        }

                        override fun getAgreeText(): String? {
                            // The text changes to the waiting text for as long as purchasing is
                            // true.
                            return if (!purchasing) {
                                resources.getString(string.premium_info_buy_button)
                            } else {
                                resources.getString(string.premium_info_waiting)
                            }
                        }

                        override fun getCancelText(): String? {
                            return resources.getString(string.premium_info_cancel_button)
                        }
                    })
                }
                // Reached on the free path whether or not products were shown.
                adapter.addItem(MenuItemType10())
            }

            // Feature section, built for both premium and free states.
            adapter.addItem(object : MenuItemType12() {
                fun isHeader(): Boolean {
                    return true
                }

                override fun getTitleRes(): Int {
                    return string.premium_info_features_header
                }

                fun isEnabled(): Boolean {
                    return !purchasing
                }
            })
            adapter.addItem(MenuItemType10())
            // Each feature row opens a dialog at a fixed index: 0 here, then 1 to 6 for the rows
            // that follow. With premium active, the already-premium dialog opens at that index.
            // Otherwise the slider dialog opens with the selected sku, which may be null.
            adapter.addItem(object : MenuItemType61() {
                override fun getIconRes(): Int {
                    return R.drawable.no_ads_icon_24dp
                }

                override fun getTitleRes(): Int {
                    return string.dialog_premium_no_ads_title_list
                }

                override fun isEnabled(): Boolean {
                    return !purchasing
                }

                override fun getClickListener(): View.OnClickListener {
                    return View.OnClickListener { v: View? ->
                        if (isAdded) {
                            if (isPremiumActive) {
                                PremiumAlreadyDialog.showAlreadyPremiumFragmentWithSlide(
                                    this@PremiumInfoFragment,
                                    0
                                )
                            } else {
                                PremiumInfoSliderDialog.showSliderFragment(
                                    this@PremiumInfoFragment,
                                    0, selectedProduct?.sku, true
                                )
                            }
                        }
                    }
                }
            })
            adapter.addItem(MenuItemType29())
            adapter.addItem(object : MenuItemType61() {
                override fun getIconRes(): Int {
                    return R.drawable.ic_palette
                }

                override fun getTitleRes(): Int {
                    return string.dialog_premium_themes_title_list
                }

                override fun isEnabled(): Boolean {
                    return !purchasing
                }

                override fun getClickListener(): View.OnClickListener {
                    return View.OnClickListener { v: View? ->
                        if (isAdded) {
                            if (isPremiumActive) {
                                PremiumAlreadyDialog.showAlreadyPremiumFragmentWithSlide(
                                    this@PremiumInfoFragment,
                                    1
                                )
                            } else {
                                PremiumInfoSliderDialog.showSliderFragment(
                                    this@PremiumInfoFragment,
                                    1, selectedProduct?.sku, true
                                )
                            }
                        }
                    }
                }

            })
            // number is 3, or 4 on Android O and later once the shortcuts row has been added;
            // numberBigger is derived from it as a string.
            var number = 3
            var numberBigger = number.toString()
            // The shortcuts row is added only on API 26 and later, and it shifts number to 4.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                adapter.addItem(MenuItemType29())
                adapter.addItem(object : MenuItemType61() {
                    override fun getIconRes(): Int {
                        return R.drawable.app_shortcut
                    }

                    override fun getTitleRes(): Int {
                        return string.dialog_premium_shortcuts_title_list
                    }

                    override fun isEnabled(): Boolean {
                        return !purchasing
                    }

                    override fun getClickListener(): View.OnClickListener {
                        return View.OnClickListener { v: View? ->
                            if (isAdded) {
                                if (isPremiumActive) {
                                    PremiumAlreadyDialog.showAlreadyPremiumFragmentWithSlide(
                                        this@PremiumInfoFragment,
                                        2
                                    )
                                } else {
                                    PremiumInfoSliderDialog.showSliderFragment(
                                        this@PremiumInfoFragment,
                                        2, selectedProduct?.sku, true
                                    )
                                }
                            }
                        }
                    }

                })
                number = 4
            }
            // Only a premiumInfoLevel of exactly 1 adds the coming soon section; any other value
            // leaves it out.
            val level = Prefs.getInstance(requireActivity()).premiumInfoLevel
            val isShowComingSoon = level == 1

            numberBigger = number.toString()

            adapter.addItem(MenuItemType29())
            adapter.addItem(object : MenuItemType61() {
                override fun getIconRes(): Int {
                    return R.drawable.ic_widgets
                }

                override fun getTitleRes(): Int {
                    return string.dialog_premium_widgets_title_list
                }

                fun isNew(): Boolean {
                    return true
                }

                override fun isEnabled(): Boolean {
                    return !purchasing
                }

                override fun getClickListener(): View.OnClickListener {
                    return View.OnClickListener { v: View? ->
                        if (isAdded) {
                            if (isPremiumActive) {
                                PremiumAlreadyDialog.showAlreadyPremiumFragmentWithSlide(
                                    this@PremiumInfoFragment,
                                    3
                                )
                            } else {
                                PremiumInfoSliderDialog.showSliderFragment(
                                    this@PremiumInfoFragment,
                                    3, selectedProduct?.sku, true
                                )
                            }
                        }
                    }
                }
            })
            // Coming soon section: a header and three more feature rows, with indexes 4, 5 and 6.
            if (isShowComingSoon) {
                adapter.addItem(MenuItemType10())
                adapter.addItem(object : MenuItemType12() {
                    fun isHeader(): Boolean {
                        return true
                    }

                    override fun getTitleRes(): Int {
                        return string.premium_info_features_coming_soon_header
                    }

                    fun isEnabled(): Boolean {
                        return !purchasing
                    }
                })
                numberBigger = number.toString()
                adapter.addItem(MenuItemType29())
                adapter.addItem(object : MenuItemType61() {
                    override fun getIconRes(): Int {
                        return R.drawable.ic_rio_icon_modern
                    }

                    override fun getTitleRes(): Int {
                        return string.dialog_premium_icons_title_list
                    }

                    override fun isEnabled(): Boolean {
                        return !purchasing
                    }

                    override fun getClickListener(): View.OnClickListener {
                        return View.OnClickListener { v: View? ->
                            if (isAdded) {
                                if (isPremiumActive) {
                                    PremiumAlreadyDialog.showAlreadyPremiumFragmentWithSlide(
                                        this@PremiumInfoFragment,
                                        4
                                    )
                                } else {
                                    PremiumInfoSliderDialog.showSliderFragment(
                                        this@PremiumInfoFragment,
                                        4, selectedProduct?.sku, true
                                    )
                                }
                            }
                        }
                    }

                })
                // With number 4 this gives "5"; with 3 it gives "4".
                numberBigger = (number + 1).toString()
                adapter.addItem(MenuItemType29())
                adapter.addItem(object : MenuItemType61() {
                    override fun getIconRes(): Int {
                        return R.drawable.ic_car
                    }

                    override fun getTitleRes(): Int {
                        return string.dialog_premium_car_mode_title_list
                    }

                    override fun isEnabled(): Boolean {
                        return !purchasing
                    }

                    override fun getClickListener(): View.OnClickListener {
                        return View.OnClickListener { v: View? ->
                            if (isAdded) {
                                if (isPremiumActive) {
                                    PremiumAlreadyDialog.showAlreadyPremiumFragmentWithSlide(
                                        this@PremiumInfoFragment,
                                        5
                                    )
                                } else {
                                    PremiumInfoSliderDialog.showSliderFragment(
                                        this@PremiumInfoFragment,
                                        5, selectedProduct?.sku, true
                                    )
                                }
                            }
                        }
                    }

                })
                // number grows by 2 here: 3 becomes 5, or 4 becomes 6 on Android O and later.
                number += 2
                numberBigger = number.toString()
                adapter.addItem(MenuItemType29())
                adapter.addItem(object : MenuItemType61() {
                    override fun getIconRes(): Int {
                        return R.drawable.ic_home_mode
                    }

                    override fun getTitleRes(): Int {
                        return string.dialog_premium_home_mode_title_list
                    }

                    fun isNew(): Boolean {
                        return true
                    }

                    override fun isEnabled(): Boolean {
                        return !purchasing
                    }

                    override fun getClickListener(): View.OnClickListener {
                        return View.OnClickListener { v: View? ->
                            if (isAdded) {
                                if (isPremiumActive) {
                                    PremiumAlreadyDialog.showAlreadyPremiumFragmentWithSlide(
                                        this@PremiumInfoFragment,
                                        6
                                    )
                                } else {
                                    PremiumInfoSliderDialog.showSliderFragment(
                                        this@PremiumInfoFragment,
                                        6, selectedProduct?.sku, true
                                    )
                                }
                            }
                        }
                    }
                })
            }
            // Footer closes the list in every state.
            adapter.addItem(MenuItemType10())
            adapter.addItem(object : MenuItemType60() {
                override fun getTitleRes(): Int {
                    return string.premium_info_footer_title
                }
            })
            adapter.addItem(MenuItemType10())
            // One full refresh after all rows are appended. The item animator is null, so the
            // rebuilt rows appear without animation.
            adapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun requestClose() {
        viewModel?.close()
    }

    /**
     * Resets the bottom button to the buy label. It returns early when no product is selected, and
     * it skips the update while the button does not exist yet.
     */
    private fun updateBuyButtonText() {
        if (selectedProduct == null) {
            return
        }
        if (actionButton != null) {
            actionButton?.text = resources.getString(string.premium_info_buy_button)
        }
    }

    /**
     * The adapter asks this through BindGate; the answer is true only while the fragment is
     * attached.
     */
    override fun canBind(): Boolean {
        return isAdded
    }

    override fun onNetworkChanged() {
        super.onNetworkChanged()
        requestClose()
    }

    /**
     * super runs first, then purchasing is set before requestClose, so anything reading purchasing
     * during close sees true.
     */
    override fun onPurchaseStarted() {
        super.onPurchaseStarted()
        purchasing = true
        requestClose()
    }

    /**
     * Here the order is reversed: purchasing is cleared and requestClose runs before super.
     */
    override fun onPurchaseFinished() {
        purchasing = false
        requestClose()
        super.onPurchaseFinished()
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        requestClose()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout provides the bottom button area, loader overlay, top divider and recycler
        // that the lines below look up by id.
        rootView = inflater.inflate(R.layout.fragment_user_settings_with_bottom_button, container, false)
        val toolbar = findToolbar(rootView)
        // Premium users see the shop title; others see the premium info title.
        toolbar.setTitle(if (isPremiumActive) string.shop_title else string.premium_info_window_title)
        this.toolbar = toolbar

        run {
            // bottomLayout is hidden from the start.
            val button = rootView.findViewById<View>(R.id.bottomLayout)
            button.visibility = View.GONE
        }
        // The loader takes the toolbar background color, so while visible it covers the list in
        // the same tint.
        loaderView = run {
            val loaderView = rootView.findViewById<View>(R.id.loader)
            loaderView.setBackgroundColor(ThemeHelper.getToolbarBgColor(inflater.context))
            loaderView
        }
        val recycler: RecyclerViewHv = rootView.findViewById<RecyclerViewHv>(R.id.recycler).apply {
            setup()
            // Vertical padding is zeroed while left and right padding are kept.
            setPadding(paddingLeft, 0, paddingRight, 0)
        }
        rootView.setBackgroundColor(ThemeHelper.getToolbarBgColor(inflater.context))
        run {
            // Invisible loading item, kept in loadingMenuItem. Because of its action view the title text
            // is not what gets displayed.
            val toolbarMenuItem = toolbar.menu.add("Loading")
            toolbarMenuItem.isVisible = false
            toolbarMenuItem.setActionView(R.layout.layout_toolbar_loading_new)
            toolbarMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            loadingMenuItem = toolbarMenuItem
        }
        run {
            // The close item finishes the activity and returns false, leaving the click
            // unconsumed.
            toolbar.menu.add(string.label_close)
                .setIcon(
                    ThemeHelper.getTintedDrawable(
                        toolbar.context,
                        StationLinks.closeIcon,
                        ThemeHelper.getThemeAttrColor(context, R.attr.theme_primary)
                    )
                )
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setOnMenuItemClickListener { item ->
                    val activity = activity
                    activity?.finish()
                    false
                }
        }
        // The top divider is tied to the recycler's scrolling.
        ThemeHelper.hideViewOnScroll(recycler, rootView.findViewById(R.id.recyclerTopDivider))
        ThemeHelper.applyToolbarStyle(toolbar)
        rootView.findViewById<View>(R.id.bottomBg).setBackgroundColor(ThemeHelper.getToolbarDimColor(rootView.context))
        recycler.layoutManager = LinearLayoutManager(activity)

        // Without an item animator, each rebuild by bindProducts swaps rows in place instead of
        // animating them.
        recycler.itemAnimator = null
        adapter = SettingsAdapter(activity, this)
        recycler.setAdapter(adapter)

        // The label is close when premium is active and buy otherwise; updateBuyButtonText later
        // sets it to buy once a product is selected.
        actionButton = rootView.findViewById<MaterialButton>(R.id.actionButton).apply {
            setText(if (isPremiumActive) string.label_close else string.premium_info_buy_button)
            setOnClickListener {
                // Premium active: the click only requests close.
                if (isPremiumActive) {
                    requestClose()
                    return@setOnClickListener
                }
                val activity = activity

                if (activity is ActivityBilling) {
                    // Same purchase flow as the purchase row, but it runs even while purchasing is
                    // true.
                    if (selectedProduct != null) {
                        activity.startPurchase(
                            selectedProduct!!.sku,
                            null,
                            object : PurchaseCallback {
                                override fun onSuccess(productId: String) {}

                                override fun onCancelled() {

                                }

                                override fun onPurchased(
                                    purchaseDetails: PurchaseDetails,
                                    externalData: Any
                                ) {

                                }

                                override fun onError(
                                    errorCode: Int,
                                    message: String?,
                                    e: Any
                                ) {}

                                override fun onDismissed() {

                                }
                            },
                            "purchase_info"
                        )
                    } else {
                        ToastUtils.showToast(
                            activity,
                            string.premium_info_billing_problem,
                            false
                        )
                    }
                }
            }
        }

        // The view model needs both the app instance and a billing manager; if either is null, no
        // observers are registered and bindProducts never runs.
        val app = galsarelApp
        if (app != null) {
            val billingManager = billingManager
            if (billingManager != null) {
                // ViewModelProvider scoped to this fragment returns the same PremiumInfoViewModel
                // across configuration changes; the factory only runs when none exists yet.
                viewModel = ViewModelProvider(
                    this,
                    PremiumViewModelFactory(
                        app,
                        billingManager
                    )
                ).get(PremiumInfoViewModel::class.java)

                // only state 2 shows the loader
                viewModel?.loadingLiveData()?.observe(viewLifecycleOwner) { mode ->
                    if (mode != null) {
                        when (mode) {
                            1 -> loaderView?.visibility = View.GONE
                            2 -> loaderView?.visibility = View.VISIBLE
                            3 -> loaderView?.visibility = View.GONE
                            else -> loaderView?.visibility = View.GONE
                        }
                    } else {
                        loaderView?.visibility = View.GONE
                    }
                }

                // Observed with viewLifecycleOwner, so updates stop when the view is destroyed and
                // the latest value is delivered again to a newly created view.
                viewModel?.billingLiveData()?.observe(viewLifecycleOwner) { billingUpdate ->
                    if (billingUpdate != null) {
                        // resetSelection clears the pick before binding, so bindProducts falls
                        // back to the first product of the new list.
                        if (billingUpdate.resetSelection) {
                            selectedProduct = null
                        }
                        bindProducts(billingUpdate.products)
                    } else {
                        // A null update binds with no store data. On the free path that leaves the
                        // header, feature rows and footer; with premium active, the premium rows
                        // instead.
                        bindProducts(null)
                    }
                }
            }
        }
        return rootView
    }
}
