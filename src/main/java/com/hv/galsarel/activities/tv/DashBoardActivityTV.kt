/*
 * Hosts the TV dashboard. It creates or restores a DashFragment, plays stations that arrive as
 * deep links, and asks the fragment to reload config when a local broadcast arrives while the
 * screen is resumed. It also records the Play install referrer once: `onCreate` starts a client
 * connection while the "install_referrer_saved" pref is false. `onInstallReferrerSetupFinished`
 * then reads the referrer through the stored client and saves it with that flag set, so later
 * launches skip the lookup. The config receiver is registered in `onResume` and dropped in
 * `onPause`, so reloads reach the fragment only in the foreground.
 */
package com.hv.galsarel.activities.tv

import app.log.Logger
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.DeadObjectException
import app.annotations.ActivityName
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import api.UserConfigManager
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.bugsnag.android.Severity
import com.hv.galsarel.R
import com.hv.galsarel.GalsarelApp
import com.hv.galsarel.proto.prefs.Prefs
import com.hv.galsarel.tv.dash.DashFragment
import com.hv.galsarel.tv.recommendations.RecommendationsWorker
import common.TvMenuActivity
import events.StationEvent
import logging2.Logger as ErrorLog
import app.storage.Station
import session.SessionTracker

@ActivityName(simpleActivityName = "Dashboard")
class DashBoardActivityTV : TvMenuActivity(), InstallReferrerStateListener {
    /**
     * Set in `onCreate` by creating the fragment or looking it up by tag. It may stay null if the
     * lookup finds nothing, so every use goes through `?.`.
     */
    private var dashFragment: DashFragment? = null

    override fun getNavigationType(): Int {
        return 2
    }

    override fun onPremiumStatusChanged() {
        super.onPremiumStatusChanged()
        dashFragment?.refreshPremium()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The launch event and the one-off recommendations job run only on a fresh start, not
        // after rotation or restore.
        if (savedInstanceState == null) {
            trackLaunchEvent("tv_dashboard", System.currentTimeMillis())
            WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(RecommendationsWorker::class.java))
        }

        setContentView(R.layout.activity_tv_dashboard)

        // After recreation the fragment manager has already restored the fragment, so it is found
        // again by the "dash" tag instead of being built anew.
        if (savedInstanceState == null) {
            val ft = supportFragmentManager.beginTransaction()
            dashFragment = DashFragment()
            ft.replace(R.id.main_browse_fragment, dashFragment!!, "dash").commit()
        } else {
            dashFragment = supportFragmentManager.findFragmentByTag("dash") as DashFragment?
        }

        SessionTracker.getInstance().attach(this)
        // Passes the launch intent through the deep-link handling, so a link that started the
        // activity is played too.
        onNewIntent(intent)
        refreshPlayerState()

        val prefs = Prefs.get(this)
        val isSaved = prefs.getBoolean("install_referrer_saved", false)

        // This check is not tied to savedInstanceState, so every onCreate retries until the OK
        // path saves the flag.
        if (!isSaved) {
            try {
                val referrerClient = InstallReferrerClient.newBuilder(this).build()
                referrerClient.startConnection(this)
                this.referrerClient = referrerClient
            } catch (err: Exception) {
                val errorText = err.toString()
                // Failures whose text mentions the referrer binding permission are logged at INFO;
                // all other failures are logged at WARNING.
                if (errorText.contains("BIND_GET_INSTALL_REFERRER_SERVICE")) {
                    ErrorLog.logError(err, Severity.INFO)
                } else {
                    ErrorLog.logError(err, Severity.WARNING)
                }
            }
        }
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                ErrorLog.log("onInstallReferrerSetupFinished: responseCode=OK")
                val referrerContext = applicationContext
                try {
                    val prefs = Prefs.get(referrerContext)
                    val referrerDetails = referrerClient?.getInstallReferrer()
                    val referrerUrl = referrerDetails?.installReferrer
                    // The flag is stored even when the referrer URL is null, so a missing referrer
                    // is not requested again.
                    prefs.putString("install_referrer", referrerUrl).putBoolean("install_referrer_saved", true)
                    if (referrerUrl != null) {
                        Logger.logEvent("Referrer", referrerUrl)
                    }
                    Logger.logEvent("App Force Flush Settings", "INSTALL_REFERRER")
                    referrerClient?.endConnection()
                } catch (re: Exception) {
                    // A DeadObjectException, which Android throws when the remote service process
                    // has gone, is dropped silently; other failures are logged.
                    if (re !is DeadObjectException) {
                        ErrorLog.logError(re, Severity.WARNING)
                    }
                }
            }

            // For these responses nothing is saved, so the flag stays false and the next onCreate
            // connects again.
            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> ErrorLog.log("onInstallReferrerSetupFinished: responseCode=FEATURE_NOT_SUPPORTED")
            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> ErrorLog.log("onInstallReferrerSetupFinished: responseCode=SERVICE_UNAVAILABLE")
            InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED -> ErrorLog.log("onInstallReferrerSetupFinished: responseCode=SERVICE_DISCONNECTED")
            InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR -> ErrorLog.log("onInstallReferrerSetupFinished: responseCode=DEVELOPER_ERROR")
            InstallReferrerClient.InstallReferrerResponse.PERMISSION_ERROR -> ErrorLog.log("onInstallReferrerSetupFinished: responseCode=PERMISSION_ERROR")

            else -> ErrorLog.log("onInstallReferrerSetupFinished: responseCode=" + responseCode + ", response not found")
        }
    }

    override fun onInstallReferrerServiceDisconnected() {
        // No action
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (intent.dataString != null) {
            val url = intent.dataString

            if (url != null && url.startsWith("galsarel://radio_tv/")) {
                val stationJson = try {
                    url.substring(20)
                } catch (e: Exception) {
                    null
                }

                // A null or unparsable JSON string must give null here for the link to be ignored.
                val station = Station.parseFromJsonString(stationJson)
                if (station != null) {
                    // A valid link plays the station, shows it on the dashboard, opens the player
                    // screen and reports a StationEvent with source "tv_deeplink".
                    playStation(station, "tv_deeplink")
                    dashFragment?.showStation(station)
                    startActivity(Intent(this, PlayerActivityTV::class.java))
                    Logger.dispatchMessage(StationEvent.Builder().source("tv_deeplink").station(station).build())
                    // Clearing the data means a later pass over this same Intent object finds no
                    // link and does not play the station twice.
                    intent.setData(null)
                }
            }
        }
    }

    override fun onPause() {
        // This pairs with the registration in onResume; nulling the field lets each resume install
        // exactly one fresh receiver.
        if (configReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(configReceiver!!)
            configReceiver = null
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // When prefs report a pending task, the UserConfigManager job is handed to the app's
        // taskExecutor.
        if (Prefs.get(this).hasPendingTask()) {
            val uploadLog = UserConfigManager.get()
            uploadLog.executeIfNotInProgress(applicationContext, (application as GalsarelApp).taskExecutor)
        }

        val manager = LocalBroadcastManager.getInstance(this)

        // A new receiver is built on every resume. It forwards each
        // "com.hv.galsarel.BROADCAST_CONFIG_SUCCESS" local broadcast to
        // dashFragment.reloadConfig().
        configReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                dashFragment?.reloadConfig()
            }
        }

        manager.registerReceiver(configReceiver!!, IntentFilter("com.hv.galsarel.BROADCAST_CONFIG_SUCCESS"))
    }

    private var configReceiver: BroadcastReceiver? = null

    /**
     * Holds the connected client between startConnection in onCreate and the setup callback, which
     * reads the referrer and ends the connection through it.
     */
    private var referrerClient: InstallReferrerClient? = null
}
