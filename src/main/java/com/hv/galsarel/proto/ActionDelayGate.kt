package com.hv.galsarel.proto

import android.content.Context
import android.os.SystemClock
import com.hv.galsarel.proto.prefs.Prefs
import util.log.LogHelper

/**
 * Throttles quickly repeated actions. When enabled in [Prefs], an action that follows the
 * previous one within the configured delay is rejected.
 */
class ActionDelayGate private constructor() {

    private val logger = LogHelper.create("ActionDelayHandler")

    private var prefs: Prefs? = null

    /**
     * Zero means no action has been recorded yet, so the first call after creation always passes.
     */
    private var lastActionTime = 0L


    private fun getPrefs(context: Context): Prefs {
        // The Prefs instance is fetched once and reused for every later call.
        return prefs ?: Prefs.getInstance(context).also { prefs = it }
    }


    private fun getDelayMillis(context: Context): Long {
        return getPrefs(context).getConfigTimeoutMs()
    }


    companion object {
        @Volatile
        private var instance: ActionDelayGate? = null

        fun getInstance(): ActionDelayGate {
            if (instance == null) {
                val newInstance = ActionDelayGate()
                synchronized(ActionDelayGate::class.java) {
                    if (instance == null) {
                        instance = newInstance
                    }
                }
            }
            return instance!!
        }
    }


    /**
     * @param tag - tag of caller
     * @return - true if the action should be skipped
     */
    @Synchronized
    fun isBlocked(tag: String, ctx: Context): Boolean {
        // This goes through tryAcquire, so a check made here also counts as an attempt and
        // restarts the delay window.
        return !tryAcquire(tag, ctx)
    }

    /**
     * @param tag - tag of caller
     * @return - true if action can continue
     */
    @Synchronized
    fun tryAcquire(tag: String, ctx: Context): Boolean {
        var canContinue = true

        if (getPrefs(ctx).isActionDelayEnabled()) {
            val now = SystemClock.elapsedRealtime()
            // The comparison is inclusive. With a 1000 ms delay and a previous action at 5000, an
            // action at 6000 is rejected and one at 6001 passes.
            if (lastActionTime != 0L && now - lastActionTime <= getDelayMillis(ctx)) {
                canContinue = false
            }

            // The timestamp is updated even when the action is rejected, so repeated taps keep
            // pushing the window forward.
            lastActionTime = SystemClock.elapsedRealtime()
        }

        return canContinue
    }

    @Synchronized
    fun recordAction(tag: String) {
        lastActionTime = SystemClock.elapsedRealtime()
    }

}
