/*
 * Shows a popup screen built from a PopupWindowConfig: either a WebView page, when config_html is
 * present, or a remote image loaded through Picasso, plus an optional toolbar, corner close button
 * and action button. onCreateView picks one of three layouts from the subclass's usesMainToolbar
 * and hasToolbar answers, restores the config from the saved bundle when one is there, and hands
 * off to initContent, which builds everything from the config. Page links, the image, toolbar menu
 * entries and the action button hand app-scheme URIs to AppUriHandler. Buy links set closeOnResume
 * or hasAction, so onBillingRefresh closes the screen once premium is active. The config has to be
 * set through withConfig or the bundle before onCreateView, because initContent only styles the
 * toolbar when getConfig() returns null.
 */
package extrafragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity
import com.hv.galsarel.activities.DashBoardActivity
import com.hv.galsarel.base.R
import com.hv.galsarel.proto.ActivityBilling
import com.hv.galsarel.proto.NavigationListener
import com.hv.galsarel.proto.web.AppWebView
import com.hv.galsarel.translations.R as TranslationR
import com.squareup.picasso.Callback
import app.ads.PopupWindowConfig
import app.cover.ColorUtils
import app.cover.SafeCast
import app.cover.StringUtils
import app.cover.VariousHelper
import app.image.ImageLoader
import app.link.AppUriHandler
import app.playservices.StationLinks
import app.premium.PremiumInfoSliderDialog
import app.fragments.BaseFragment
import app.theme.ThemeHelper
import app.web.JsBridge
import util.log.LogHelper
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

abstract class ExtraFragmentBase : BaseFragment() {

    /**
     * Marks Int arguments that choose which toolbar items updateToolbarIcons refreshes.
     * modeDefault updates both the no-ads item and the settings item, modeSecondary only the
     * no-ads item, and modeTertiary only the settings item.
     */
    @Retention(AnnotationRetention.RUNTIME)
    private annotation class IconMode {
        companion object {
            val modeDefault: Int = 0
            val modeSecondary: Int = 2
            val modeTertiary: Int = 3
        }
    }

    /**
     * Everything initContent builds comes from this config. It is set by withConfig or restored
     * from the saved bundle in onCreateView, and onSaveInstanceState writes it back so a recreated
     * view can be rebuilt the same way.
     */
    private var config: PopupWindowConfig? = null

    /**
     * Holds the host activity when it implements NavigationListener. It is set in onAttach and
     * cleared in onDetach. The toolbar close item calls it first and finishes the activity only
     * when it is null.
     */
    @Transient
    private var navigationHost: NavigationListener? = null

    /**
     * Holds whichever toolbar initContent found in the layout, either the main toolbar or the
     * config toolbar. It stays null when neither was set up, which makes getToolbar() null and
     * skips the menu and toolbar-box work.
     */
    @Transient
    private var toolbarView: Toolbar? = null

    /**
     * Inflated from the web stub only for configs with config_html. onDestroyView destroys it and
     * sets it to null, so every later use goes through a null check.
     */
    @Transient
    private var webView: AppWebView? = null

    /**
     * Container whose layout params initContent replaces for type 2 configs, giving them a fixed
     * pixel height centred vertically.
     */
    @Transient
    private var viewRootFrame: FrameLayout? = null
    /**
     * Set only when the image root is a ScrollView. scrollToTop works only through this field.
     */
    private var scrollView: ScrollView? = null

    /**
     * While a purchase runs, this item shows a loading view that onPurchaseStarted inflates and
     * onPurchaseFinished removes. onResume and onAttachHook recompute its visibility.
     */
    @Transient
    private var noAdsItem: MenuItem? = null

    /**
     * When set, the WebViewClient gives this item a tappable spinner for as long as a page loads.
     * Tapping the spinner stops the load and removes it.
     */
    @Transient
    private var loadingItem: MenuItem? = null

    /**
     * Frame holding the close icon. It is shown only when no toolbar was set up and close_button
     * has a position from 1 to 4.
     */
    @Transient
    private var closeButton: FrameLayout? = null
    private var closeButtonImage: ImageView? = null
    /**
     * Set from isBuyLink on the URI that was actually clicked. Together with hasAction it lets
     * onBillingRefresh close the screen once premium is active.
     */
    private var closeOnResume = false
    /**
     * Set while the screen is built, from the image action or the action button URL. A buy offer
     * on screen therefore closes it on premium even if that offer was never tapped.
     */
    private var hasAction = false

    /**
     * Becomes true only in the Picasso success callback for the config image. It is exposed
     * through isImageLoaded and setImageLoaded.
     */
    @Transient
    private var imageLoaded = false

    private val logger = LogHelper.create("ExtraFragmentBase")

    // Opens the premium dialog when used from a billing activity
    @Transient
    private val noAdsClickListener = MenuItem.OnMenuItemClickListener {
        System.currentTimeMillis()
        if (activity is ActivityBilling) {
            PremiumInfoSliderDialog.showSliderFragmentNoSubtitle(this, 0, false)
        }
        // Returning false marks the click as not consumed, so the menu's normal click handling
        // still runs after the dialog is requested.
        false
    }

    /**
     * Overrides the base accessor so shared toolbar helpers such as applyToolbarStyle and
     * addToolbarMenu act on the toolbar that initContent chose.
     */
    override fun getToolbar(): Toolbar? {
        return this.toolbarView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Gives null when the context does not implement NavigationListener. The toolbar close
        // item then falls back to finishing the activity.
        this.navigationHost = SafeCast.castOrNull<NavigationListener?>(
            context, NavigationListener::class.java
        )
    }

    /**
     * Open so subclasses can supply the config from elsewhere. initContent reads the config
     * through this method rather than the field, and then stores the result in the field.
     */
    open fun getConfig(): PopupWindowConfig? {
        return this.config
    }

    /**
     * Back first steps through the WebView's own page history. Only when there is no earlier page,
     * or no WebView at all, does the base class handle the press.
     */
    override fun handleBackPressed(): Boolean {
        val view: WebView? = this.webView
        if (view != null && view.canGoBack()) {
            view.goBack()
            return true
        }
        return super.handleBackPressed()
    }

    /**
     * Acts only when premium is active and a buy link was clicked (closeOnResume) or offered
     * (hasAction). Inside DashBoardActivity only this fragment is removed; any other host activity
     * is finished. Without an activity nothing happens.
     */
    override fun onBillingRefresh() {
        super.onBillingRefresh()
        if ((closeOnResume || hasAction) && this.isPremiumActive) {
            val act = activity
            if (act != null) {
                if (act is DashBoardActivity) {
                    act.removeFragment(this)
                    return
                }
                act.finish()
            }
        }
    }

    /**
     * Re-runs onAttachHook to register the no-ads icon listener again. It then removes the loading
     * view that onPurchaseStarted put on the no-ads item, recomputes that item's visibility, and
     * restyles the toolbar last so the changed item gets the current tint.
     */
    override fun onPurchaseFinished() {
        super.onPurchaseFinished()
        onAttachHook()
        if (this.noAdsItem != null) {
            this.noAdsItem!!.setActionView(null)
            updateToolbarIcons(IconMode.modeSecondary)
        }
        ThemeHelper.applyToolbarStyle(getToolbar())
    }

    private fun handleUrl(view: WebView, url: String?, redirect: Boolean = false): Boolean {
        if (url == null) {
            return false
        }

        if (url.startsWith("mailto:")) {
            try {
                startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
                return true
            } catch (e: Exception) {
            }
        } else if (url.startsWith("tel:")) {
            try {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                return true
            } catch (e: Exception) {
                return false
            }
        } else if (AppUriHandler.isGalsarelScheme(url)) {
            val now = System.currentTimeMillis()
            // Remembers whether this URI is a buy link, so a later billing refresh can close the
            // screen.
            closeOnResume = AppUriHandler.isBuyLink(url)
            AppUriHandler.Builder()
                .withUri(url)
                .withActivity(activity)
                .withPayment(null)
                .build()
                .handleUri("webview_url", now)
            return true
        } else if (!redirect && (url.startsWith("http://") || url.startsWith("https://")) && !isConfiguredHost(url)) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
            }
            // True is returned even when startActivity throws, so the WebView still does not load
            // the external link itself.
            return true
        }

        return false
    }

    /**
     * Compares hosts case-insensitively with the host of the config page URL. With no page URL, or
     * a URL without a host, it returns false, and every http(s) link is then treated as external.
     */
    private fun isConfiguredHost(url: String): Boolean {
        val pageUrl = config?.config_html?.url ?: return false
        val pageHost = Uri.parse(pageUrl).host ?: return false
        return pageHost.equals(Uri.parse(url).host, ignoreCase = true)
    }

    /**
     * Called by showLoader, so a new load hides any earlier error placeholder before the spinner
     * appears.
     */
    private fun hideErrorView() {
        val view = this.rootView
        view?.findViewById<View?>(R.id.error_view)?.visibility = View.GONE
    }

    private fun onWebError(webView: WebView, description: String, failingUrl: String) {
    }

    /**
     * Replaces the loader with the error placeholder. It can be reached from a Picasso callback,
     * so it first returns when the fragment is no longer added.
     */
    private fun showErrorPlaceholder() {
        if (!isAdded) {
            return
        }

        val view = this.rootView
        view?.findViewById<View?>(R.id.loader)?.visibility = View.GONE

        val root = this.rootView
        if (root != null) {
            val errorView = root.findViewById<View>(R.id.error_view)
            if (errorView != null) {
                errorView.visibility = View.VISIBLE
                // The error view has to sit in a FrameLayout, because its params are cast to
                // FrameLayout.LayoutParams here.
                val layoutParams = errorView.layoutParams as FrameLayout.LayoutParams
                // Under edge-to-edge the placeholder starts below the status bar and the toolbar.
                // For example, a 24 px status bar plus a 56 px toolbar gives an 80 px margin.
                // Otherwise the margin is 0.
                layoutParams.topMargin = if (ThemeHelper.isEdgeToEdgeAllowed(errorView.context)
                    ) {
                    val context = errorView.context
                    VariousHelper.getStatusBarHeight(context) +
                        errorView.resources
                            .getDimensionPixelSize(R.dimen.toolbar_real_size)
                } else {
                    0
                }

                val title: Int
                val desc: Int

                // The text depends on connectivity: a connected device gets the server-error title
                // and body, and an offline one gets the no-internet pair.
                if (VariousHelper.isNetworkConnected(errorView.context)) {
                    title = TranslationR.string.placeholder_error_server_title
                    desc = TranslationR.string.placeholder_error_server_msg
                } else {
                    title = TranslationR.string.placeholder_error_no_internet_title
                    desc = TranslationR.string.placeholder_error_no_internet_msg
                }

                val titleTv = errorView.findViewById<TextView>(R.id.placeholderTitle)
                titleTv?.setText(title)

                val descTv = errorView.findViewById<TextView>(R.id.placeholderBody)
                descTv?.setText(desc)

                val retryClick = errorView.findViewById<Button>(R.id.placeholderButtonClick)
                if (retryClick != null) {
                    retryClick.visibility = View.VISIBLE
                    retryClick.setText(TranslationR.string.label_retry)
                    // The retry button calls retryLoad, which only resets the views here. Any
                    // actual reload comes from subclasses that override it.
                    retryClick.setOnClickListener {
                        this.retryLoad()
                    }
                }
            }
        }
    }

    /**
     * Returns early without an activity or without config.toolbar.icons. For each flag, null or 1
     * means the item is shown and any other value hides it. The no-ads item is also hidden for
     * premium users when its flag is 1.
     */
    private fun updateToolbarIcons(@IconMode mode: Int) {
        if (this.activity == null || this.config == null || this.config!!.toolbar == null || this.config!!.toolbar!!.icons == null) {
            return
        }

        val icons = config!!.toolbar!!.icons
        if (mode == IconMode.modeDefault || mode == IconMode.modeSecondary) {
            // Example: premium=1 shows the item only to users without premium, premium=0 hides it
            // for everyone, and premium=null shows it even to premium users.
            noAdsItem?.isVisible =
                (!this.isPremiumActive && icons!!.premium != null && icons.premium == 1) || icons!!.premium == null
        }

        if (mode == IconMode.modeDefault || mode == IconMode.modeTertiary) {
            // The settings item is looked up by menu id 1024; when no item has that id, nothing
            // changes.
            getToolbar()!!.menu.findItem(1024)?.isVisible =
                (icons!!.settings != null && icons.settings == 1) || icons.settings == null
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Keeps this fragment object across configuration changes, so fields such as config,
        // closeOnResume and hasAction survive activity recreation.
        retainInstance = true
    }

    /**
     * usesMainToolbar is checked before hasToolbar, and when both are false the no-toolbar layout
     * is used. A config in the saved bundle replaces the field only when fromBundle returns one,
     * so a config given through withConfig survives a bundle that lacks it.
     */
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {

        val layoutId: Int

        if (this.usesMainToolbar()) {
            layoutId = R.layout.fragment_extra_main
        } else if (this.hasToolbar()) {
            layoutId = R.layout.fragment_extra
        } else {
            layoutId = R.layout.fragment_extra_no_toolbar
        }

        if (bundle != null) {
            val config = PopupWindowConfig.fromBundle(bundle)
            if (config != null) {
                this.config = config
            }
        }

        // initContent relies on rootView, closeButton, closeButtonImage and viewRootFrame, so they
        // are looked up before it is called.
        this.rootView = layoutInflater.inflate(layoutId, viewGroup, false)
        closeButton = this.rootView.findViewById(R.id.closeButton)
        closeButtonImage = this.rootView.findViewById(R.id.closeButtonImg)
        this.viewRootFrame = this.rootView.findViewById(R.id.viewRoot)

        this.initContent(bundle, layoutInflater.context)

        return this.rootView
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun onDestroy() {
        // Removes the no-ads icon listener that onAttachHook registered. The string passed with it
        // names the calling class.
        val activity: FragmentActivity? = this.activity
        if (activity != null) {
            ImageLoader.get(activity).removeNoAdsIconListener(
                this.noAdsItem,
                "onDestroy=" + this.javaClass.name
            )
        }

        super.onDestroy()
    }

    /**
     * Stops, clears and destroys the WebView before the view hierarchy is torn down. Because the
     * instance is retained, both references are then set to null so they do not outlive their
     * views, and later calls such as handleBackPressed or onPause find no WebView.
     */
    override fun onDestroyView() {
        val webView: AppWebView? = this.webView
        if (webView != null) {
            webView.stopLoading()
            webView.clearHistory()
            webView.visibility = View.GONE
            webView.removeAllViews()
            webView.destroyDrawingCache()
            webView.destroy()
        }
        this.webView = null
        viewRootFrame = null
        super.onDestroyView()
    }

    override fun onDetach() {
        navigationHost = null
        super.onDetach()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the page's extra processing while the fragment is not in the foreground; onResume
        // restarts it.
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()

        // The no-ads item is first set from isMenuItemVisibleOnResume, which returns false.
        // updateToolbarIcons then overrides that value whenever the config has toolbar icons.
        if (noAdsItem != null) {
            noAdsItem!!.isVisible = this.isMenuItemVisibleOnResume()
            updateToolbarIcons(IconMode.modeSecondary)
        }
    }

    /**
     * The config and the WebView history go into the same bundle. onCreateView reads the config
     * back, and initContent restores the WebView from it instead of loading the URL again.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        if (this.config != null) {
            this.config!!.saveToBundle(bundle)
        }
        if (this.webView != null) {
            this.webView!!.saveState(bundle)
        }
        super.onSaveInstanceState(bundle)
    }

    /**
     * Puts the image screen back into its loading look: theme background colour, cleared bitmap,
     * error view hidden and loader visible. It starts no new request itself.
     */
    open fun retryLoad() {
        val view = this.rootView
        if (view != null) {
            view.findViewById<View>(R.id.image).setBackgroundColor(ThemeHelper.getBackgroundColor(view.context))

            val errorView = view.findViewById<View?>(R.id.error_view)
            errorView?.visibility = View.GONE

            val loader = view.findViewById<View?>(R.id.loader)
            loader?.visibility = View.VISIBLE

            val imageView = view.findViewById<ImageView?>(R.id.imageview)
            if (imageView != null) {
                imageView.setImageBitmap(null)
                imageView.setBackgroundColor(ThemeHelper.getBackgroundColor(imageView.context))
            }
        }
    }

    /**
     * While the purchase runs, the no-ads item's icon is replaced by a loading view inflated
     * against the toolbar. onPurchaseFinished removes it again.
     */
    override fun onPurchaseStarted() {
        super.onPurchaseStarted()

        if (this.noAdsItem != null) {
            noAdsItem!!.actionView = LayoutInflater.from(this.activity)
                .inflate(
                    R.layout.layout_toolbar_loading_explore_main,
                    getToolbar(), false
                )
            updateToolbarIcons(IconMode.modeSecondary)
        }

        ThemeHelper.applyToolbarStyle(getToolbar())
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun scrollToTop(animate: Boolean) {
        if (animate) {
            val animator: ObjectAnimator =
                ObjectAnimator.ofInt(this.scrollView, "scrollY", 0)
            animator.setDuration(600)
            animator.start()
        } else if (this.scrollView != null) {
            this.scrollView!!.scrollY = 0
        }
    }

    /**
     * Choosing true selects the fragment_extra_main layout and the toolbar_main toolbar. This is
     * checked before hasToolbar.
     */
    abstract fun usesMainToolbar(): Boolean

    /**
     * Used only when usesMainToolbar is false. True selects the fragment_extra layout and makes
     * initContent push the image loader down by the toolbar height.
     */
    abstract fun hasToolbar(): Boolean

    /**
     * Sets the no-ads item's visibility at the start of onResume, before updateToolbarIcons
     * recomputes it from the config.
     */
    fun isMenuItemVisibleOnResume(): Boolean {
        return false
    }

    fun setImageLoaded(imageLoaded: Boolean) {
        this.imageLoaded = imageLoaded
    }

    /**
     * Returns this so the call can be chained when the fragment is created. The config must be in
     * place before onCreateView, where initContent reads it.
     */
    fun withConfig(config: PopupWindowConfig): ExtraFragmentBase {
        this.config = config
        return this
    }

    fun isImageLoaded(): Boolean {
        return this.imageLoaded
    }

    /**
     * Replaces the cast button by removing it and adding it again, then re-adds the toolbar menu
     * to the current toolbar when there is one.
     */
    override fun refreshCastMenu() {
        super.refreshCastMenu()
        removeCastButton()
        addCastButton()

        val toolbar = getToolbar()
        if (toolbar != null) {
            addToolbarMenu(toolbar, false)
        }
    }

    /**
     * Hides the error placeholder before showing the spinner, so the two are never visible
     * together after a retry.
     */
    fun showLoader() {
        hideErrorView()

        val view = this.rootView
        if (view != null) {
            val loader = view.findViewById<View?>(R.id.loader)
            loader?.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the screen from the config in a fixed order: type 2 sizing, then either the WebView
     * or the image, then the toolbar, then a close button when no toolbar was set up, then the
     * action button, and finally toolbar styling. Without a config, only the styling runs.
     */
    fun initContent(bundle: Bundle?, context: Context) {
        var config: PopupWindowConfig? = getConfig()
        if (config == null) {
            ThemeHelper.applyToolbarStyle(getToolbar())
            return
        }

        this.config = config

        if (config.type != null && config.type == 2) {
            var heightPx = 0

            // Height is given in dp. For example, height 300 at density 2.0 gives 600 px. A null
            // or zero height leaves heightPx at 0, which skips the resizing.
            if (config.height != null && config.height != 0) {
                val density = context.resources.displayMetrics.density
                heightPx = (density * config.height).toInt()
            }

            if (heightPx > 0) {
                val act = activity
                val window = act?.window
                // The window decor becomes transparent and viewRoot gets the fixed height, so the
                // window background does not fill the area outside the sized popup.
                window?.decorView?.setBackgroundResource(android.R.color.transparent)

                var viewRootLp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    heightPx
                )
                viewRootLp.gravity = Gravity.CENTER_VERTICAL

                viewRootFrame?.layoutParams = viewRootLp
            }
        }

        if (config.config_html != null) {
            try {
                // The web stub exists only in some layouts; without it no web content is built. An
                // exception anywhere in this setup ends the web branch with no further action.
                val stubWeb: ViewStub? = this.rootView.findViewById(R.id.stub_web)
                if (stubWeb != null) {
                    val hostActivity: FragmentActivity? = this.activity
                    // The chrome client and the loading-view inflater use the application context.
                    // That context is null when no activity is attached at this point.
                    val webContext: Context? = hostActivity?.applicationContext

                    this.webView = stubWeb.inflate() as AppWebView?
                    this.webView?.setWebChromeClient(
                        ExtraWebChromeClient(
                            webContext,
                            this
                        )
                    )
                    if (this.webView != null) {
                        this.webView!!.setWebViewClient(
                            object : WebViewClient() {
                                // When loadingItem is set, every page start inflates a new spinner
                                // and tints it with theme_primary, or black when the callback's
                                // WebView is null. The spinner becomes the item's action view, and
                                // tapping it stops the load and removes it.
                                override fun onPageStarted(
                                    webView: WebView?,
                                    url: String?,
                                    bitmap: Bitmap?
                                ) {
                                    super.onPageStarted(webView, url, bitmap)
                                    val item = loadingItem
                                    if (item != null) {
                                        val loadingView: View? = LayoutInflater.from(webContext)
                                            .inflate(
                                                R.layout.layout_webview_loading_white,
                                                null,
                                                false
                                            )
                                        if (loadingView != null) {
                                            val progressColor: Int = if (webView != null)
                                                ThemeHelper.getThemeAttrColor(
                                                    loadingView.context,
                                                    R.attr.theme_primary
                                                )
                                            else Color.BLACK

                                            val progress: MaterialProgressBar? = loadingView
                                                .findViewById(R.id.progress)

                                            // A ColorStateList with one empty state set matches
                                            // every view state, so the single colour applies to
                                            // the spinner at all times.
                                            progress?.setSupportIndeterminateTintList(
                                                ColorStateList(
                                                    arrayOf(IntArray(0)),
                                                    intArrayOf(progressColor)
                                                )
                                            )

                                            loadingView.setOnClickListener { view1: View? ->
                                                this@ExtraFragmentBase.webView?.stopLoading()
                                                item.setActionView(null)
                                            }

                                            item.setActionView(loadingView)
                                        }
                                    }
                                }

                                // Removes the spinner that onPageStarted added, so the loading
                                // indicator shows only while a page is loading.
                                override fun onPageFinished(webView: WebView?, url: String?) {
                                    super.onPageFinished(webView, url)
                                    if (loadingItem != null) {
                                        loadingItem!!.setActionView(null)
                                    }
                                }

                                // This older callback passes the code, description and URL as
                                // separate values. They are forwarded unchanged to onWebError.
                                @Deprecated("Deprecated in Java")
                                override fun onReceivedError(
                                    webView: WebView?,
                                    errorCode: Int,
                                    description: String?,
                                    failingUrl: String?
                                ) {
                                    super.onReceivedError(webView, errorCode, description, failingUrl)
                                    this@ExtraFragmentBase.onWebError(webView!!, description!!, failingUrl!!)
                                }

                                // This callback also fires when subresources fail, not only the
                                // main page. It forwards the error's description and the request
                                // URL to onWebError.
                                override fun onReceivedError(
                                    webView: WebView?,
                                    webResourceRequest: WebResourceRequest,
                                    webResourceError: WebResourceError
                                ) {
                                    super.onReceivedError(
                                        webView,
                                        webResourceRequest,
                                        webResourceError
                                    )
                                    this@ExtraFragmentBase.onWebError(
                                        webView!!,
                                        webResourceError.description.toString(),
                                        webResourceRequest.url.toString()
                                    )
                                }

                                // Available from API 24. It passes the redirect flag so that
                                // handleUrl keeps redirects inside the WebView. A true result from
                                // handleUrl cancels the WebView's own load.
                                @TargetApi(24)
                                override fun shouldOverrideUrlLoading(
                                    view: WebView?,
                                    request: WebResourceRequest
                                ): Boolean {
                                    return this@ExtraFragmentBase.handleUrl(
                                        view!!,
                                        request.url.toString(),
                                        request.isRedirect
                                    ) || super.shouldOverrideUrlLoading(view, request)
                                }

                                // This older callback has no redirect flag, so handleUrl uses its
                                // default of false and treats every http(s) URL here as a user
                                // navigation.
                                @Deprecated("Deprecated in Java")
                                override fun shouldOverrideUrlLoading(
                                    webView: WebView?,
                                    url: String?
                                ): Boolean {
                                    return this@ExtraFragmentBase.handleUrl(
                                        webView!!,
                                        url
                                    ) || super.shouldOverrideUrlLoading(webView, url)
                                }
                            }
                        )
                    }
                    // Exposes a JsBridge bound to this fragment to page scripts as a global
                    // object. It is added before any URL is loaded, so it is available from the
                    // first page.
                    this.webView?.addJavascriptInterface(JsBridge(this), "GalsarelApp")

                    val url = config.config_html.url
                    // A new view loads the configured URL. A recreated view restores the saved
                    // history instead, and after that restore only a data: URL is loaded again
                    // explicitly.
                    if (bundle == null) {
                        if (url != null) {
                            this.webView?.loadUrl(url)
                        }
                    } else {
                        this.webView?.restoreState(bundle)
                        val restoredUrl: String? = this.webView?.getUrl()
                        if (restoredUrl != null) {
                            if (restoredUrl.startsWith("data:")) {
                                this.webView?.loadUrl(restoredUrl)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        } else {
            // The image branch runs only when config.image is set. An exception inside it ends the
            // image setup with no further action.
            val image = config.image
            if (image != null) {
                try {
                    val loader = this.rootView.findViewById<View?>(R.id.loader)
                    // In layouts with a toolbar, the loader is moved down by the toolbar height so
                    // it shows below the toolbar.
                    if (this.hasToolbar() && loader != null) {
                        val loaderLp = loader.layoutParams as FrameLayout.LayoutParams
                        loaderLp.topMargin = loader.resources
                            .getDimensionPixelSize(R.dimen.toolbar_real_size)
                        loader.layoutParams = loaderLp
                    }

                    // Type 2 image screens also get a transparent window decor, matching the
                    // sizing step above.
                    if (config.type != null && config.type == 2) {
                        val act = activity
                        val window = act?.window
                        window?.decorView?.setBackgroundResource(android.R.color.transparent)
                    }

                    // Layouts provide the image root either directly, with id image, or through a
                    // stub. Both give the ViewGroup that holds imageview and imageview_click.
                    val stubImage = this.rootView.findViewById<ViewStub>(R.id.stub_image)
                    val imgRootView: ViewGroup
                    if (stubImage == null) {
                        imgRootView = this.rootView.findViewById<View>(R.id.image) as ViewGroup
                    } else {
                        imgRootView = stubImage.inflate() as ViewGroup
                    }

                    if (imgRootView is ScrollView) {
                        this.scrollView = imgRootView
                    }

                    val imageView = imgRootView.findViewById<ImageView>(R.id.imageview)
                    val imageViewClick = imgRootView.findViewById<View>(R.id.imageview_click)
                    // Screens that are not type 2 get the plain theme background. Type 2 screens
                    // get the loading background drawable tinted with that same colour.
                    if (config.type == null || config.type != 2) {
                        imgRootView.setBackgroundColor(ThemeHelper.getBackgroundColor(imgRootView.context))
                    } else {
                        imgRootView.setBackground(
                            ThemeHelper.getTintedDrawable(
                                imgRootView.context,
                                R.drawable.extra_fragment_loading_bg,
                                ThemeHelper.getBackgroundColor(imgRootView.context)
                            )
                        )
                    }

                    // Apply scale

                    var scaleType = ImageView.ScaleType.FIT_START // default

                    // scale is a string. The value 2 selects CENTER_CROP and, when config.height
                    // is set, fixes the image height in dp; for example 200 at density 3.0 gives
                    // 600 px. Any other value, or one that fails to parse and so counts as 1,
                    // keeps FIT_START.
                    val scale = image.scale
                    if (scale != null) {
                        val scaleRes =
                            StringUtils.parseIntOrDefault(scale, 1)
                        if (scaleRes == 2) {
                            val height = this.config?.height
                            if (height != null) {
                                val lp = imageView.layoutParams
                                if (lp != null) {
                                    val density = imageView.resources.displayMetrics.density
                                    lp.height = (density * height).toInt()
                                }
                                imageView.requestLayout()
                            }
                            scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                    }

                    imageView.scaleType = scaleType

                    // Load Image

                    val imageUrl = image.url
                    if (imageUrl != null) {
                        val imgCreator = ImageLoader.get(context).picasso().load(imageUrl)
                        // An animation value of 0 turns off Picasso's fade-in. A null or any other
                        // value keeps the default fade.
                        val animation = image.animation
                        if (animation != null) {
                            if (animation == 0) {
                                imgCreator.noFade()
                            }
                        }

                        // The spinner is shown before the request starts. Success hides it and
                        // marks the image as loaded, while failure replaces it with the error
                        // placeholder.
                        showLoader()
                        imgCreator.into(imageView, object : Callback {
                            override fun onSuccess() {
                                this@ExtraFragmentBase.setImageLoaded(true)

                                // Both callbacks apply the configured background. An unparsable
                                // colour falls back to 0, which is fully transparent.
                                val background = image.background
                                if (background != null) {
                                    imgRootView.setBackgroundColor(
                                        ColorUtils.parseColorOr(background, 0)
                                    )
                                }

                                loader?.visibility = View.GONE
                            }

                            override fun onError(e: Exception?) {
                                val background = image.background
                                if (background != null) {
                                    imgRootView.setBackgroundColor(
                                        ColorUtils.parseColorOr(background, 0)
                                    )
                                }
                                this@ExtraFragmentBase.showErrorPlaceholder()
                            }
                        })
                    } else {

                        // Without an image URL the background is still applied, and the error
                        // placeholder is shown straight away.
                        val background = image.background
                        if (background != null) {
                            imgRootView.setBackgroundColor(
                                ColorUtils.parseColorOr(background, 0)
                            )
                        }
                        this.showErrorPlaceholder()
                    }

                    val buttonAction = image.action
                    if (buttonAction != null) {
                        // Set when the action exists, not on click. A buy-link action therefore
                        // lets onBillingRefresh close the screen whenever premium turns active.
                        hasAction = AppUriHandler.isBuyLink(buttonAction)
                        val button = View.OnClickListener {
                            // Clicks act only on app-scheme actions. The URI goes to
                            // AppUriHandler, and then this fragment is popped from
                            // DashBoardActivity or the host activity is finished. Other actions do
                            // nothing.
                            if (AppUriHandler.isGalsarelScheme(image.action)) {
                                closeOnResume = AppUriHandler.isBuyLink(image.action)
                                val timeNow = System.currentTimeMillis()
                                AppUriHandler.Builder()
                                    .withUri(image.action)
                                    .withActivity(activity)
                                    .withPayment(null)
                                    .build()
                                    .handleUri("extra_image", timeNow)
                                val act = activity
                                if (act is DashBoardActivity) {
                                    act.popFragment()
                                } else {
                                    act?.finish()
                                }
                            }
                        }
                        // The overlay view takes the clicks and carries the localised alt text.
                        // The image underneath is made non-clickable and hidden from
                        // accessibility, so only the overlay is announced.
                        imageViewClick.visibility = View.VISIBLE
                        imageViewClick.isClickable = true
                        imageViewClick.isFocusable = true
                        imageViewClick.setOnClickListener(button)
                        imageViewClick.contentDescription = VariousHelper.localize(
                            context,
                            image.alt
                        )
                        imageView.isClickable = false
                        imageView.isFocusable = false
                        imageView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    }
                } catch (e: Exception) {
                }
            }
        }

        // True once a toolbar view has been set up from the layout
        var toolbarAdded = false

        // There are two toolbar paths. The main toolbar takes the config title only when
        // config.toolbar exists, and gets the base menu items. The config toolbar needs
        // config.toolbar, is made visible, and gets a close item. toolbarAdded turns true only
        // when the toolbar view is found.
        if (this.usesMainToolbar() || config.toolbar != null) {
            if (this.usesMainToolbar()) {
                val toolbar = this.rootView.findViewById<Toolbar?>(R.id.toolbar_main)
                if (toolbar != null) {
                    this.toolbarView = toolbar
                    if (config.toolbar != null) {
                        toolbar.title = VariousHelper.localize(
                            context,
                            config.toolbar.title
                        )
                    }
                    addToolbarMenuItem(toolbar)

                    // Apply Tint
                    ThemeHelper.applyToolbarStyle(toolbar)
                    toolbarAdded = true
                }
            } else if (config.toolbar != null) {
                val toolbar = this.rootView.findViewById<Toolbar?>(R.id.toolbar)
                if (toolbar != null) {
                    this.toolbarView = toolbar
                    toolbar.title = VariousHelper.localize(
                        context,
                        config.toolbar.title
                    )
                    toolbar.setVisibility(View.VISIBLE)
                    // The close item is always shown as an action. Tapping it calls the
                    // NavigationListener host when there is one, and otherwise finishes the
                    // activity.
                    toolbar.menu.add(TranslationR.string.label_close)
                        .setIcon(
                            ThemeHelper.getTintedDrawable(
                                toolbar.context,
                                StationLinks.closeIcon,
                                ThemeHelper.getThemeAttrColor(this.context, R.attr.theme_primary)
                            )
                        ).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        .setOnMenuItemClickListener { item: MenuItem? ->
                            if (navigationHost != null) {
                                navigationHost!!.onNavigationIconClick(null)
                            } else {
                                this.activity?.finish()
                            }
                            false
                        }
                    toolbarAdded = true
                }
            }

            val toolbar = getToolbar()
            if (toolbar != null) {
                if (config.toolbar != null && config.toolbar.menu != null) {
                    // Each config menu entry becomes a text item. Its click acts only on
                    // app-scheme actions, and it records closeOnResume when the action is a buy
                    // link.
                    for (menuAction in config.toolbar.menu) {
                        toolbar.menu.add(VariousHelper.localize(context, menuAction.title))
                            .setOnMenuItemClickListener { item: MenuItem? ->
                                if (AppUriHandler.isGalsarelScheme(menuAction.action)) {
                                    closeOnResume = AppUriHandler.isBuyLink(menuAction.action)
                                    val timeNow = System.currentTimeMillis()
                                    AppUriHandler.Builder()
                                        .withUri(menuAction.action!!)
                                        .withActivity(activity)
                                        .withPayment(null)
                                        .build()
                                        .handleUri("extra_menu", timeNow)
                                }
                                false
                            }
                    }
                }
                // modeDefault refreshes both the no-ads item and the settings item now that the
                // menu is complete.
                this.updateToolbarIcons(IconMode.modeDefault)
                // toolbar_box gets the theme background in both cases. Under edge-to-edge its top
                // padding follows the system top inset, so the toolbar content sits below the
                // status bar while the box colour fills the area behind it.
                if (ThemeHelper.isEdgeToEdgeAllowed(toolbar.context)) {
                    val view = this.rootView
                    if (view != null) {
                        val toolbarBox = view.findViewById<View?>(R.id.toolbar_box)
                        if (toolbarBox != null) {
                            toolbarBox.setBackgroundColor(ThemeHelper.getBackgroundColor(toolbarBox.context))
                            VariousHelper.addTopInsetListener(this.rootView, false) { insetTop ->
                                toolbarBox.setPadding(
                                    toolbarBox.paddingLeft,
                                    insetTop,
                                    toolbarBox.paddingRight,
                                    toolbarBox.paddingBottom
                                )
                            }
                        }
                    }
                } else {
                    val view = this.rootView
                    if (view != null) {
                        val toolbarBox = view.findViewById<View?>(R.id.toolbar_box)
                        if (toolbarBox != null) {
                            toolbarBox.setBackgroundColor(ThemeHelper.getBackgroundColor(toolbarBox.context))
                        }
                    }
                }
            }
        }

        // Applies only when no toolbar was set up and the layout is not the main-toolbar one.
        // Positions 1 to 4 map to top-start, top-end, bottom-end and bottom-start. Any other
        // position leaves params null, so the button keeps its layout state and gets no click
        // handler.
        if (!toolbarAdded && !this.usesMainToolbar()) {
            val closeButtonConfig = config.close_button
            if (closeButtonConfig != null) {
                var params: FrameLayout.LayoutParams? = null

                if (closeButtonConfig.position != null) {
                    when (closeButtonConfig.position) {
                        1 -> {
                            params = closeButton?.layoutParams as FrameLayout.LayoutParams
                            params.gravity = Gravity.START or Gravity.TOP
                        }

                        2 -> {
                            params = closeButton?.layoutParams as FrameLayout.LayoutParams
                            params.gravity = Gravity.END or Gravity.TOP
                        }

                        3 -> {
                            params = closeButton?.layoutParams as FrameLayout.LayoutParams
                            params.gravity = Gravity.END or Gravity.BOTTOM
                        }

                        4 -> {
                            params =
                                closeButton?.layoutParams as FrameLayout.LayoutParams
                            params.gravity = Gravity.START or Gravity.BOTTOM
                        }
                    }

                    if (params != null) {
                        val closeView = closeButton
                        if (closeView != null) {
                            closeView.layoutParams = params
                            closeView.visibility = View.VISIBLE
                            closeView.setOnClickListener { view: View? ->
                                val act = activity
                                if (act is DashBoardActivity) {
                                    act.popFragment()
                                } else {
                                    act?.finish()
                                }
                            }
                        }
                    }
                }

                if (closeButtonConfig.color != null) {
                    // The string "0" gives a fully transparent tint. Any other string is parsed
                    // with Color.parseColor, and an unparsable one also ends up as colour 0.
                    if ("0" == closeButtonConfig.color) {
                        closeButtonImage?.let { imb ->
                            ImageViewCompat.setImageTintList(
                                imb,
                                ColorStateList.valueOf(0)
                            )
                        }
                    } else {
                        var parsedColor: Int = 0

                        try {
                            parsedColor = Color.parseColor(closeButtonConfig.color)
                        } catch (e: Exception) {
                        }

                        closeButtonImage?.let { imb ->
                            ImageViewCompat.setImageTintList(
                                imb,
                                ColorStateList.valueOf(parsedColor)
                            )
                        }
                    }
                }

                // A background that is not 0 draws a tinted circle behind the icon with 4 dp
                // padding and 10 dp margins; at density 2.0 these are 8 px and 20 px. It also
                // removes the frame's own background so only the circle shows. An unparsable or
                // transparent value leaves the defaults.
                if (closeButtonConfig.background != null) {
                    val parsedColorBg = ColorUtils.parseColorOr(closeButtonConfig.background, 0)
                    if (parsedColorBg != 0) {
                        val closeView = closeButton
                        if (closeView != null) {
                            val closeImage = closeButtonImage
                            if (closeImage != null) {
                                val paddingDp = 4
                                val marginDp = 10
                                val padding: Int = (resources.displayMetrics.density * paddingDp).toInt()
                                val margins: Int = (resources.displayMetrics.density * marginDp).toInt()

                                val lp = closeImage.layoutParams as ViewGroup.MarginLayoutParams
                                lp.setMargins(margins, margins, margins, margins) // left, top, right, bottom

                                val closeContext: Context = closeView.context

                                closeImage.background = ThemeHelper.tintDrawable(
                                    ContextCompat.getDrawable(
                                        closeContext,
                                        R.drawable.round_circle
                                    ), parsedColorBg
                                )

                                closeImage.setPadding(
                                    padding, padding, padding, padding
                                )
                            }
                            closeView.background = null
                        }
                    }
                }
            }
        }

        // Only an enabled action_button in a layout that has actionButtonBox is shown. hasAction
        // takes its value from this URL at build time and overwrites any value set by the image
        // action. A click acts only on app-scheme URLs and records closeOnResume, without closing
        // the screen.
        if (config.action_button != null) {
            val actionButtonConfig = config.action_button
            if (actionButtonConfig.isEnabled()) {
                val actionContainer: ViewGroup? =
                    this.rootView.findViewById<ViewGroup?>(R.id.actionButtonBox)
                if (actionContainer != null) {
                    actionContainer.visibility = View.VISIBLE

                    val button = actionContainer.findViewById<TextView?>(R.id.actionButton)
                    if (button != null) {
                        hasAction = AppUriHandler.isBuyLink(actionButtonConfig.url)
                        button.text = VariousHelper.localize(context, actionButtonConfig.title)
                        button.setOnClickListener(View.OnClickListener {
                            if (AppUriHandler.isGalsarelScheme(actionButtonConfig.url)) {
                                closeOnResume = AppUriHandler.isBuyLink(actionButtonConfig.url)
                                val timeNow = System.currentTimeMillis()
                                AppUriHandler.Builder()
                                    .withUri(actionButtonConfig.url)
                                    .withActivity(activity)
                                    .withPayment(null)
                                    .build()
                                    .handleUri("extra_menu", timeNow)
                            }
                        })
                    }
                }
            }
        }

        // Styles the toolbar after every menu item above has been added.
        ThemeHelper.applyToolbarStyle(getToolbar())
    }

    /**
     * Registers the no-ads item with ImageLoader's no-ads icon listener, which onDestroy removes
     * again, and then recomputes only that item's visibility. Without an activity, nothing
     * happens.
     */
    override fun onAttachHook() {
        super.onAttachHook()
        val act = activity

        if (act != null) {
            if (noAdsItem != null) {
                ImageLoader.get(act).addNoAdsIconListener(
                    noAdsItem,
                    "onUpdateNoAdsIcon=" + this.javaClass.name
                )
            }
            updateToolbarIcons(IconMode.modeSecondary)
        }
    }

    /**
     * Chrome client for the popup's WebView. The context may be null, and in that case only the
     * poster fallback is skipped.
     */
    class ExtraWebChromeClient(
        private val context: Context?,
        private val fragment: ExtraFragmentBase
    ) : WebChromeClient() {

        /**
         * A request for a new window is served by the same WebView, which is handed back through
         * the transport message, so pop-up links load in place rather than in a second view.
         * Without a message the request is declined.
         */
        override fun onCreateWindow(
            view: WebView?,
            dialog: Boolean,
            userGesture: Boolean,
            resultMsg: Message?
        ): Boolean {
            if (resultMsg != null) {
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.setWebView(view)
                resultMsg.sendToTarget()
                return true
            }
            return false
        }

        /**
         * Uses the platform's video poster when there is one, and otherwise the app's launcher
         * icon. A decode failure leaves the result null.
         */
        override fun getDefaultVideoPoster(): Bitmap? {
            var result: Bitmap? = super.getDefaultVideoPoster()
            if (result == null && context != null) {
                try {
                    result = BitmapFactory.decodeResource(
                        context.resources, R.mipmap.ic_launcher
                    )
                } catch (e: Exception) {
                }
            }
            return result
        }

        override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
            return super.onConsoleMessage(message)
        }
    }
}
