/*
 * Runs the start screen: it reads stored preferences to decide whether the intro slider goes
 * first, then connects a StartViewModel to the StartView presenter through LiveData observers. The
 * launch result is handled by a StartViewModelObserver, which gets the dashboard intent from
 * createDashboardIntent. The state observer shows content, defers a retry or shows an error, and
 * the slogan observer fills the headline. All wiring happens in onNewIntent, which onCreate also
 * calls, so the presenter must exist before that call. When the slider is shown, result
 * observation is left to onRestart.
 */
package com.hv.galsarel.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.hv.galsarel.proto.prefs.Prefs
import com.hv.galsarel.R
import com.hv.galsarel.GalsarelApp
import app.log.Logger
import app.start.StartView
import app.start.StartViewModel
import app.start.StartViewModelObserver
import app.start.ViewModelFactory
import billing.store.BillingPrefsStore
import util.log.LogHelper
import events.ScreenViewEvent
import performance.PerformanceTracer

class StartActivity : AppCompatActivity() {
    private lateinit var presenter: StartView
    private var launchHelper: StartViewModelObserver? = null
    private var viewModel: StartViewModel? = null
    private val logger: LogHelper.TagBuilder = LogHelper.create("StartActivity")

    override fun onBackPressed() {
        // Back press pauses the view model and cancels the launch helper before the default back
        // handling runs.
        viewModel?.pause()
        launchHelper?.cancel()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = StartView(this)
        super.onCreate(savedInstanceState)

        val startCreateTrace = PerformanceTracer
            .get()
            .begin("performance", "start.create total", "startup warm")

        // The "start.create total" trace begun here is finished at the end of onNewIntent, so it
        // also covers the setup done there.
        startCreateTrace.mark("performance", "start.create timestamp")

        // The launch intent goes through the same path as later intents, so first start and
        // redelivery share one setup.
        onNewIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val app = application as GalsarelApp
        val appAdManager = app.adManager

        val prefs = Prefs.getInstance(applicationContext)
        val startCount = prefs.startCount
        val consentShown = prefs.isConsentShown
        val newUser = prefs.isNewUserFrom321
        val consentGiven = prefs.isTermsAccepted
        val adsEnabled = consentGiven && prefs.isAdsInitDone
        val adFree = BillingPrefsStore(this).isAdFree

        // Example: terms accepted, ads set up, not ad-free, startCount 3 gives true; with
        // startCount 0 and consent not yet shown it is false even when ads are enabled.
        val showOnboarding = adsEnabled && !adFree && (startCount != 0 || consentShown)

        presenter.initLayout()
        // Retry on the error runs the start's load again.
        presenter.setRetryListener { viewModel?.restartAds() }

        if (showOnboarding) {
            StartSliderActivity.start(this, false, true)
        }

        val startViewModel = ViewModelProvider(this, ViewModelFactory(application) { this }).get(StartViewModel::class.java)
        val launchLiveData = startViewModel.result
        // The provider gives back the same view model for this activity each time, so old
        // observers are removed first; otherwise each new intent would add another set.
        launchLiveData.removeObservers(this)
        startViewModel.state.removeObservers(this)
        startViewModel.slogan.removeObservers(this)

        // A new helper replaces the old one each time, and its lambda captures the intent received
        // now.
        launchHelper = StartViewModelObserver(this, appAdManager, presenter) { createDashboardIntent(intent) }

        // With the intro slider on top, the start goes on when the slider closes (onRestart).
        launchHelper?.let {
            if (!showOnboarding) launchLiveData.observe(this, it)
        }

        startViewModel.state.observe(this) {
            if (it == null) {
                return@observe
            }
            
            when (it) {
                0 -> {
                }
                1 -> {
                    presenter.showContent()
                }
                2 -> {
                    // The retry goes through the viewModel field, which is set only after the
                    // runner below. The progress is hidden right away, not when the deferred block
                    // runs.
                    presenter.runWhenReady {
                        viewModel?.restartAds()
                    }
                    presenter.setProgressVisible(false)
                }
                3 -> {
                    presenter.showError()
                }
            }
        }

        startViewModel.slogan.observe(this) {
            if (it != null) {
                presenter.setSlogan(HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT))
            } else {
                presenter.setSloganResource(R.string.start_screen_slogan)
            }
        }

        // The view model runs its deferred work through the presenter's runWhenReady.
        startViewModel.setRunner(presenter::runWhenReady)

        // Until this assignment, the retry listener and continueStartup find no view model and do
        // nothing.
        viewModel = startViewModel

        PerformanceTracer
            .get()
            .finish("performance", "start.create total")
    }

    /**
     * The dashboard intent gets only the data URI and action of the received intent; extras are
     * not copied and no flags are set.
     */
    private fun createDashboardIntent(sourceIntent: Intent): Intent {
        val intent = Intent(this, DashBoardActivity::class.java)
            .setData(sourceIntent.data)
            .setAction(sourceIntent.action)

        intent.flags = 0
        return intent
    }

    fun isInForeground(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    /**
     * Progress is shown unless the activity is finishing.
     */
    fun shouldShowProgress(): Boolean = !isFinishing

    /**
     * The start goes on after a consent choice made over this screen: the ads are set up again
     * with the consent now given.
     */
    fun continueStartup() {
        viewModel?.restartAds()
    }

    override fun onRestart() {
        super.onRestart()
        // Reached when the activity comes back from stopped, such as after the slider closes; the
        // result observer is attached here when onNewIntent skipped it.
        launchHelper?.let { viewModel?.result?.observe(this, it) }
    }

    override fun onResume() {
        super.onResume()
        // A screen view event is sent on every resume.
        Logger.dispatchMessage(ScreenViewEvent("Start", this))
    }
}
