/*
 * Shows the premium screen, whose toolbar and header image come either from a premium container
 * kept in Prefs or from a fixed shop-title default. onCreateView builds that setup once, then
 * observes the RewardedAd2 view model. Premium data from the view model is written into Prefs, and
 * status changes can rebuild the setup. On start and resume, a change in the Prefs config version
 * resets the image and reloads the view model.
 */
package app.fragments2

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.fragments.FragmentName
import app.theme.ThemeHelper
import app.viewmodels.RewardedAd2
import com.hv.galsarel.proto.prefs.Prefs
import com.hv.galsarel.translations.R
import extrafragment.ExtraFragmentBase
import app.remote2.RemoteConfig
import util.log.LogHelper
import app.ads.PopupWindowConfig

@FragmentName(simpleFragmentName = "Premium")
class PremiumFragment : ExtraFragmentBase() {

    /**
     * Stays null until onCreateView assigns it, so retryLoad before then only runs the base
     * behaviour.
     */
    private var viewModel: RewardedAd2? = null
    /**
     * Null until the first version check, which only records the value and never triggers a
     * reload.
     */
    private var cachedConfigVersion: Long? = null

    private val logger = LogHelper.create("PremiumFragment")

    /**
     * Only statuses 1, 2 and 3 act, and null or any other value is ignored.
     */
    private fun handleStatusChange(prefs: Prefs, bundle: Bundle?, status: Int?) {
        when (status) {
            1 -> if (!prefs.hasUserUuid()) {
                showLoader()
            }
            2 -> {
                // The stored container is cleared before the toolbar is rebuilt from Prefs.
                prefs.setConfigListener(null)
                setupToolbar(bundle)
            }
            3 -> {
                setupToolbar(bundle)
            }
        }
    }

    /**
     * A null container from the view model is stored as well.
     */
    private fun storePremiumContainer(prefs: Prefs, premiumContainer: RemoteConfig.PremiumContainer?) {
        prefs.setConfigListener(premiumContainer)
    }

    private fun resetScroll() {
        scrollToTop(false)
    }

    /**
     * Runs from both onStartHook and onResume; the lock keeps the compare and store of
     * cachedConfigVersion together.
     */
    @Synchronized
    fun checkConfigVersionChange() {
        val context = context
        if (context == null) return
        val prefs = Prefs.getInstance(context)
        // For example, cached 5 and Prefs 6 resets the image and reloads, then stores 6. The next
        // call with 6 does nothing.
        if (cachedConfigVersion != null && cachedConfigVersion!!.toLong() != prefs.configVersion) {
            setImageLoaded(false)
            retryLoad()
        }
        cachedConfigVersion = prefs.configVersion
    }

    override fun supportsCast(): Boolean {
        return true
    }

    override fun usesMainToolbar(): Boolean {
        return true
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    /**
     * Without an attached activity nothing is built, and initContent is skipped too.
     */
    private fun setupToolbar(bundle: Bundle?) {
        val activity: FragmentActivity? = activity
        if (activity != null) {
            val config = Prefs.getInstance(activity).configListener
            val configImage = config?.image
            // The remote branch takes its title and image fields from the container and shows only
            // the settings icon.
            if (configImage != null) {
                val popupWindowConfig = PopupWindowConfig()
                val mainToolbar = PopupWindowConfig.Toolbar2()
                mainToolbar.title = configImage.title
                val icons = PopupWindowConfig.Icons()
                icons.cast = 0
                icons.premium = 0
                icons.settings = 1
                mainToolbar.icons = icons
                popupWindowConfig.toolbar = mainToolbar
                val imageConfig = PopupWindowConfig.ConfigImage()
                imageConfig.action = configImage.action
                imageConfig.alt = configImage.alt
                imageConfig.background = configImage.background
                imageConfig.url = configImage.image_url
                imageConfig.scale = configImage.scale
                popupWindowConfig.image = imageConfig
                popupWindowConfig.type = 1
                withConfig(popupWindowConfig)
            } else {
                val popupWindowConfig = PopupWindowConfig()
                val toolbarConfig = PopupWindowConfig.Toolbar2()
                toolbarConfig.title = resources.getString(R.string.shop_title)
                val icons = PopupWindowConfig.Icons()
                icons.cast = 1
                icons.premium = 1
                icons.settings = 1
                toolbarConfig.icons = icons
                popupWindowConfig.toolbar = toolbarConfig
                val imageConfig = PopupWindowConfig.ConfigImage()
                imageConfig.action = null
                imageConfig.alt = null
                imageConfig.background = null
                imageConfig.url = null
                imageConfig.scale = "1"
                popupWindowConfig.image = imageConfig
                popupWindowConfig.type = 1
                withConfig(popupWindowConfig)
            }
            // Runs after withConfig in both branches, so content is set up with the config just
            // applied.
            initContent(bundle, activity)
        }
    }

    override fun onBeforeToolbarSetup() {
        super.onBeforeToolbarSetup()
        // Passes true, whereas resetScroll passes false.
        scrollToTop(true)
    }

    fun refreshIfAttached() {
        if (activity != null) retryLoad()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, bundle)
        // The first build reads whatever Prefs holds before any view-model data arrives.
        setupToolbar(bundle)
        val prefs = Prefs.getInstance(inflater.context)

        val model = ViewModelProvider(this).get(RewardedAd2::class.java)
        // Both observers use viewLifecycleOwner, so they stop when the view is destroyed, and
        // onCreateView registers them again each time it runs.
        model.getStatusData().observe(
            viewLifecycleOwner,
            Observer { status ->
                handleStatusChange(
                    prefs,
                    bundle,
                    status
                )
            }
        )

        val premiumContainer = model.getPremiumData()
        premiumContainer.observe(
            viewLifecycleOwner,
            Observer { container ->
                storePremiumContainer(
                    prefs,
                    container
                )
            }
        )
        // Assigned only after both observers are registered.
        viewModel = model

        val toolbar: Toolbar? = getToolbar()
        if (toolbar != null)
            ThemeHelper.applyToolbarStyle(toolbar)

        return rootView
    }

    override fun onResume() {
        super.onResume()
        checkConfigVersionChange()
    }

    override fun retryLoad() {
        super.retryLoad()
        if (viewModel != null)
            // The base retry runs first, and then the view model reloads.
            viewModel!!.reload()
    }

    override fun onDestroyHook() {
        super.onDestroyHook()
        // Posting to the main looper runs resetScroll on the main thread after this hook returns.
        Handler(Looper.getMainLooper()).post {
            resetScroll()
        }
    }

    override fun onStartHook() {
        super.onStartHook()
        checkConfigVersionChange()
    }

}
