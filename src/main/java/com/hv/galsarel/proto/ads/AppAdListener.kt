/*
 * Turns Google Mobile Ads callbacks into optional Runnables supplied through the nested Builder,
 * and logs load failures and load latency. When an ad opens, it registers a process-lifecycle
 * observer, and if the whole app stops while that observer is still registered, the click is sent
 * to the tracker with the open timestamp and the click action runs. Closing the ad removes the
 * observer, so only stops between onAdOpened and onAdClosed count as clicks.
 */
package com.hv.galsarel.proto.ads

import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import logging2.Logger
import util.log.LogHelper
import com.hv.galsarel.managers.AdClickTracker

/**
 * The constructor is private, so instances come only from Builder.build.
 */
class AppAdListener private constructor(
    private val manager: AdClickTracker?,
    loggingTag: String?,
    private val clickUnitId: Int,
    private val typeTag: String
) : AdListener() {

    private var onClosedAction: Runnable? = null
    private var onLoadedAction: Runnable? = null
    private var onClickAction: Runnable? = null
    private var onFailedAction: Runnable? = null
    /**
     * Non-null only between onAdOpened and onAdClosed, and only while it is set does ON_STOP count
     * as a click.
     */
    private var lifecycleObserver: LifecycleEventObserver? = null
    /**
     * Supplies the request time on the elapsedRealtime clock, and a value of zero or below skips
     * the latency log.
     */
    private var requestTimer: RequestTimer? = null
    private var clickMarker: ClickMarker? = null

    interface RequestTimer {
        fun getRequestTime(): Long
    }

    interface ClickMarker

    init {
        LogHelper.create(typeTag)
    }

    fun onAdTag(tag: String?) {
    }

    override fun onAdClosed() {
        // Clearing the observer stops a later trip to the background from being counted once the
        // ad is closed.
        lifecycleObserver?.let {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(it)
            lifecycleObserver = null
        }
        onClosedAction?.run()
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Logger.log("$typeTag: onAdFailedToLoad error=${loadAdError.code} ${loadAdError.message}")
        onFailedAction?.run()
    }

    override fun onAdImpression() {
    }

    override fun onAdLoaded() {
        // Example: a request at 10,000 ms that loads at 10,450 ms logs dif=450.
        requestTimer?.getRequestTime()?.takeIf { it > 0 }?.let { time ->
            val dif = SystemClock.elapsedRealtime() - time
            Logger.log("$typeTag: onAdLoaded, time from request=$dif ms")
        }
        onLoadedAction?.run()
    }

    override fun onAdOpened() {
        // Wall-clock time is taken once when the ad opens and is reused as the click timestamp,
        // however much later the stop comes.
        val timestamp = System.currentTimeMillis()
        Logger.log("$typeTag: onAdOpened: timestamp=$timestamp")
        // The app going to the background while the ad is open counts as an ad click
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                val current = lifecycleObserver
                // Each ON_STOP while the observer stays registered counts again, so leaving the
                // app twice during one open ad tracks two clicks.
                if (current != null && event == Lifecycle.Event.ON_STOP) {
                    // With no tracker set, only onClickAction runs.
                    manager?.let {
                        Logger.log("Execute ad click action, clickUnitId=$clickUnitId")
                        it.trackClick(clickUnitId, timestamp)
                    }
                    onClickAction?.run()
                }
            }
        }
        // LifecycleRegistry requires addObserver to be called on the main thread.
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
        lifecycleObserver = observer
    }

    /**
     * Only typeTag is required, clickUnitId defaults to 0, and actions left null do nothing.
     */
    class Builder constructor(private val typeTag: String) {
        private var manager: AdClickTracker? = null
        private var loggingTag: String? = null
        private var clickUnitId: Int = 0
        private var onClosedAction: Runnable? = null
        private var onLoadedAction: Runnable? = null
        private var onClickAction: Runnable? = null
        private var onFailedAction: Runnable? = null
        private var requestTimer: RequestTimer? = null
        private var clickMarker: ClickMarker? = null

        fun setRequestTimer(timer: RequestTimer?) = apply {
            requestTimer = timer
        }

        fun setManager(manager: AdClickTracker?) = apply {
            this.manager = manager
        }

        fun setOnClosedAction(action: Runnable?) = apply {
            onClosedAction = action
        }

        fun setOnLoadedAction(action: Runnable?) = apply {
            onLoadedAction = action
        }

        fun setOnClickAction(action: Runnable?) = apply {
            onClickAction = action
        }

        fun setOnFailedAction(action: Runnable?) = apply {
            onFailedAction = action
        }

        fun setClickUnitId(id: Int) = apply {
            clickUnitId = id
        }

        fun setLoggingTag(tag: String?) = apply {
            loggingTag = tag
        }

        /**
         * Each call builds a new listener from the builder's current values, so later setter calls
         * don't change listeners that were already built.
         */
        fun build(): AppAdListener {
            return AppAdListener(manager, loggingTag, clickUnitId, typeTag)
                .also { listener ->
                    listener.onClosedAction = onClosedAction
                    listener.onLoadedAction = onLoadedAction
                    listener.onClickAction = onClickAction
                    listener.onFailedAction = onFailedAction
                    listener.requestTimer = requestTimer
                    listener.clickMarker = clickMarker
                }
        }
    }
}
