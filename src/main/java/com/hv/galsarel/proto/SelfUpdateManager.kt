/*
 * Detects a Play in-app update and starts an immediate update flow for the hosting activity. The
 * constructor creates the AppUpdateManager and observes the activity's lifecycle. onStart
 * registers an install listener and requests update info, and a loaded info is cached and reported
 * through UpdateReadyListener. The host then calls resumeUpdate, which starts the flow from the
 * cached info or from a fresh query and falls back to the store listing when the flow can't be
 * started or the query fails. onStop unregisters the install listener.
 */
package com.hv.galsarel.proto

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.cover.VariousHelper
import com.bugsnag.android.Severity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import logging2.Logger
import util.log.LogHelper
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import java.lang.ref.WeakReference

class SelfUpdateManager(ctx: AppCompatActivity, l: UpdateReadyListener) : LifecycleObserver, DefaultLifecycleObserver {

    private val logger = LogHelper.create("SelfUpdateManager")

    private val listener: UpdateReadyListener? = l
    /**
     * Held weakly. Each use checks for null and skips the action once the activity is gone.
     */
    private val activityRef = WeakReference(ctx)

    private var appUpdateManager: AppUpdateManager? = null
    private var installListener: InstallStateUpdatedListener? = null
    private var updateInfo: AppUpdateInfo? = null

    /**
     * Only ever set to true, so once an update was seen it stays true for this object's life.
     */
    private var updateAvailable = false

    private fun openStore() {
        val avParent = activityRef.get()
        if (avParent != null) {
            VariousHelper.openStoreListing(avParent, "com.hv.galsarel", null)
        }
    }

    /**
     * Does nothing when the manager is null. Only exceptions thrown synchronously by
     * startUpdateFlow reach the catch, because the returned Task is not observed.
     */
    private fun startUpdate(info: AppUpdateInfo, registeredActivity: AppCompatActivity) {
        try {
            if (appUpdateManager != null) {
                appUpdateManager!!.startUpdateFlow(
                    info,
                    registeredActivity,
                    AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE)
                )
            }
        } catch (e: Exception) {
            Logger.logError(e, Severity.WARNING)
            // Open the store listing when the in-app update flow can't be started
            openStore()
        }
    }

    private fun onInstallState(state: InstallState) {
    }

    private fun onUpdateInfoLoaded(info: AppUpdateInfo) {

        updateInfo = info

        val updateStatus = info.updateAvailability()
        // Only these two statuses set the flag and notify the listener. Other statuses leave the
        // flag unchanged.
        if (updateStatus == UpdateAvailability.UPDATE_AVAILABLE ||
            updateStatus == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            updateAvailable = true

            listener?.onUpdateReady()
        }
    }

    private fun onUpdateInfoFailed(e: Exception) {
    }

    private fun onFlowUpdateInfo(registeredActivity: AppCompatActivity, info: AppUpdateInfo) {
        startUpdate(info, registeredActivity)
    }

    private fun onFlowFailed(e: Exception) {
        openStore()
    }


    // Public API

    fun isUpdateAvailable(): Boolean {
        return updateAvailable
    }

    /**
     * Acts only while the activity is alive and an update was flagged. The cached info is used
     * once and then cleared. A first call starts the flow from it, and a second call queries the
     * manager again, starting the flow on success or opening the store on failure.
     */
    fun resumeUpdate() {
        val registerActivity = activityRef.get()
        if (registerActivity != null && updateAvailable) {
            if (updateInfo != null) {
                startUpdate(updateInfo!!, registerActivity)
                updateInfo = null
            } else if (appUpdateManager != null) {
                val task = appUpdateManager!!.getAppUpdateInfo()
                if (task != null) {
                    task.addOnSuccessListener { info: AppUpdateInfo -> onFlowUpdateInfo(registerActivity, info) }
                        .addOnFailureListener { e: Exception -> onFlowFailed(e) }
                }
            }
        }
    }


    // Life Cycle methods

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        if (appUpdateManager != null) {
            // Register a listener for install state updates
            try {
                // A fresh listener is registered on each start and cleared in onStop, so
                // start/stop pairs don't stack registrations.
                installListener = InstallStateUpdatedListener { state -> onInstallState(state) }
                appUpdateManager!!.registerListener(installListener!!)

                val infoTask = appUpdateManager!!.getAppUpdateInfo()
                infoTask.addOnSuccessListener { info: AppUpdateInfo -> onUpdateInfoLoaded(info) }
                appUpdateManager!!.getAppUpdateInfo().addOnFailureListener { e: Exception -> onUpdateInfoFailed(e) }
            } catch (e: Exception) {
                Logger.logError(e, Severity.WARNING)
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        if (installListener != null) {
            try {
                if (appUpdateManager != null) {
                    appUpdateManager!!.unregisterListener(installListener!!)
                }
            } catch (e: Exception) {
                Logger.logError(e, Severity.WARNING)
            }
            installListener = null
        }
    }


    interface UpdateReadyListener {
        fun onUpdateReady()
    }

    init {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(ctx)
        } catch (e: Exception) {
            Logger.logError(e, Severity.WARNING)
        }

        // addObserver brings the observer up to the lifecycle's current state, so if the activity
        // is already started, onStart runs right away.
        ctx.lifecycle.addObserver(this)
    }
}
