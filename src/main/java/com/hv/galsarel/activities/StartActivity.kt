package com.hv.galsarel.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import com.hv.galsarel.proto.prefs.Prefs
import com.hv.galsarel.R
import com.hv.galsarel.GalsarelApp
import i9.Onboarding
import m9.AdsManager
import mb.Analytics
import na.LaunchHelper
import na.StartPresenter
import na.StartViewModel
import w6.LogFactory
import x7.ScreenViewEvent
import y7.PerformanceTracer

class StartActivity : AppCompatActivity() {
    private lateinit var presenter: StartPresenter
    private var launchHelper: LaunchHelper? = null
    private var viewModel: StartViewModel? = null
    private val logger: LogFactory.Logger = LogFactory.create("StartActivity")

    override fun onBackPressed() {
        viewModel?.onBackPressed()
        launchHelper?.cancel()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = StartPresenter(this)
        super.onCreate(savedInstanceState)

        val startCreateTrace = PerformanceTracer
            .getInstance()
            .start("performance", "start.create total", "startup warm")

        startCreateTrace.stamp("performance", "start.create timestamp")

        // The launch intent goes through onNewIntent, so first start and later intents share one
        // path. Each call builds a new LaunchHelper, observes the LiveData again and starts a new
        // launch.
        onNewIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val app = application as GalsarelApp
        val appAdManager = app.appAdManager

        val prefs = Prefs.getInstance(applicationContext)
        val startCount = prefs.startCount
        val consentShown = prefs.isConsentShown
        val newUser = prefs.isNewUserFrom321
        val consentGiven = prefs.isTermsAccepted
        val adsEnabled = consentGiven && prefs.isAdsInitDone
        val adsManager = AdsManager(this)
        val adFree = adsManager.adFree

        // Onboarding needs consent plus the ads preference, no ad-free state, and either an
        // earlier start or consent already shown. For example, startCount 0 with consentShown
        // false gives false even when ads are enabled.
        val showOnboarding = adsEnabled && !adFree && (startCount != 0 || consentShown)

        presenter.prepare(showOnboarding)

        if (showOnboarding) {
            Onboarding.show(this)
        }

        val startViewModel = ViewModelProvider(this).get(StartViewModel::class.java)
        val launchLiveData = startViewModel.launchState

        launchHelper = LaunchHelper(this, appAdManager, presenter)

        launchHelper?.let {
            launchLiveData.observe(this, it)
        }

        startViewModel.overlayState.observe(this) {
            // Null states are ignored, and state 0 leaves the screen unchanged.
            if (it == null) {
                return@observe
            }
            
            when (it) {
                0 -> {
                }
                1 -> {
                    presenter.showWelcome()
                }
                2 -> {
                    // The retry goes through the viewModel field, which is set only after the
                    // first launch below. hideLoading runs right away, not when the deferred block
                    // runs.
                    presenter.runWhenReady {
                        viewModel?.launch(
                            createDashboardIntent(intent),
                            startCount,
                            consentShown,
                            newUser,
                            adFree,
                            adsEnabled
                        )
                    }
                    presenter.hideLoading()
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
                presenter.setSloganRes(R.string.start_screen_slogan)
            }
        }

        startViewModel.launch(
            createDashboardIntent(intent),
            startCount,
            consentShown,
            newUser,
            adFree,
            adsEnabled
        )

        // Until this assignment, onBackPressed cannot reach the view model.
        viewModel = startViewModel

        // This stops the trace started in onCreate. Later onNewIntent calls also reach this stop
        // without starting it again.
        PerformanceTracer
            .getInstance()
            .stop("performance", "start.create total")
    }

    private fun createDashboardIntent(sourceIntent: Intent): Intent {
        val intent = Intent(this, DashBoardActivity::class.java)
            .setData(sourceIntent.data)
            .setAction(sourceIntent.action)

        // Only data and action carry over to the dashboard. Flags are cleared, and extras are not
        // copied.
        intent.flags = 0
        return intent
    }

    override fun onResume() {
        super.onResume()
        Analytics.logEvent(ScreenViewEvent("Start", this))
    }
}
