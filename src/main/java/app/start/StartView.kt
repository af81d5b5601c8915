/*
 * Drives the start screen: the constructor picks and applies an activity theme and updates the
 * bars, initLayout sets the start layout and caches its progress, slogan and error views, and the
 * show and set methods toggle their visibility. Every view field stays null until initLayout runs,
 * so calls made before it do nothing, except runWhenReady, which then runs its task at once. The
 * retry listener is read at each error-button click, so it may be set before or after initLayout.
 */
package app.start

import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.cover.VariousHelper
import app.theme.ThemeHelper
import app.theme2.ThemeApplier
import app.theme2.ThemeConfig
import com.hv.galsarel.activities.StartActivity
import com.hv.galsarel.base.R
import com.hv.galsarel.proto.prefs.Prefs

class StartView(startActivity: StartActivity) {
    private val activity: StartActivity
    private var sloganText: TextView? = null
    private var errorText: TextView? = null
    private var errorView: View? = null
    private var errorButton: Button? = null
    private var progressView: View? = null
    var contentView: View? = null
        private set
    /**
     * A null listener makes the error-button click a no-op.
     */
    private var retryListener: Runnable? = null
    fun setRetryListener(retryListener: Runnable?) {
        this.retryListener = retryListener
    }

    fun setSloganResource(resource: Int) {
        sloganText?.setText(resource)
    }

    fun setSlogan(txt: Spanned) {
        sloganText?.text = txt
    }

    fun initLayout() {
        // Chooses the full-black start theme when that mode is on; setTheme comes before
        // setContentView so the inflated layout uses it, and it replaces the theme id set in init.
        if (ThemeHelper.isFullBlackMode(activity)) {
            activity.setTheme(R.style.StartTheme_FullBlack)
        } else {
            activity.setTheme(R.style.StartTheme)
        }
        activity.setContentView(R.layout.activity_start)
        // Bars get plain black in full-black mode and the theme's surface color otherwise.
        val color = if (ThemeHelper.isFullBlackMode(activity)) ContextCompat.getColor(activity, R.color.hr_black) else ThemeHelper.getSurfaceColor(activity)
        activity.window.navigationBarColor = color
        activity.window.statusBarColor = color
        contentView = activity.findViewById(android.R.id.content)
        progressView = activity.findViewById(R.id.progressView)
        sloganText = (activity.findViewById<View>(R.id.slogan_text) as TextView).apply {
            // Pads the slogan's bottom by the status bar height read from its own context.
            setPadding(0, 0, 0, VariousHelper.getStatusBarHeight(context))
        }
        errorText = activity.findViewById(R.id.error_text)
        errorView = activity.findViewById(R.id.error)
        errorButton = (activity.findViewById<View>(R.id.error_button) as Button).also {
            it.setOnClickListener { v: View? ->
                retryListener?.run()
            }
        }
    }

    /**
     * Runs r once the content view is attached and laid out; before initLayout it runs at once.
     */
    fun runWhenReady(r: Runnable) {
        contentView?.post(r) ?: r.run()
    }

    fun showError() {
        progressView?.visibility = View.GONE
        sloganText?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    /**
     * Unlike setLoading(false), this shows the progress and the slogan together while hiding the
     * error.
     */
    fun showContent() {
        progressView?.visibility = View.VISIBLE
        sloganText?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
    }

    fun setProgressVisible(visible: Boolean) {
        progressView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Swaps progress and slogan: true shows only progress, false shows only the slogan; the error
     * view is hidden in both cases.
     */
    fun setLoading(loading: Boolean) {
        progressView?.visibility = if (loading) View.VISIBLE else View.GONE
        sloganText?.visibility = if (loading) View.GONE else View.VISIBLE
        errorView?.visibility = View.GONE
    }

    init {
        activity = startActivity
        // With dynamic theme v2, full black uses the black theme plus an overlay in the config,
        // dark uses the black theme alone, and anything else the light one; the id is set before
        // ThemeApplier applies the built config.
        if (Prefs.getInstance(startActivity.getApplicationContext()).isDynamicThemeV2()) {
            val config = ThemeConfig.ThemeConfigBuilder()
            val themeId: Int
            if (ThemeHelper.isFullBlackMode(startActivity)) {
                config.setThemeOverlay(R.style.AppThemeDynamicFullBlack)
                themeId = R.style.AppThemeDynamicBlack
            } else if (ThemeHelper.isDarkTheme(startActivity)) {
                themeId = R.style.AppThemeDynamicBlack
            } else {
                themeId = R.style.AppThemeDynamicLight
            }
            startActivity.setTheme(themeId)
            ThemeApplier.apply(startActivity, config.build())
        } else {
            ThemeHelper.applyActivityTheme(startActivity)
        }
        // Runs on both theme paths, after the theme is in place.
        ThemeHelper.updateStatusAndNavBar(startActivity)
    }
}
