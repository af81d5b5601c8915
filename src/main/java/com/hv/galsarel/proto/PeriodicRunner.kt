/*
 * Runs an action repeatedly on the main thread. A Timer thread fires at a fixed rate and posts the
 * Runnable to a main-looper Handler, and schedule replaces any earlier timer.
 */
package com.hv.galsarel.proto

import android.os.Handler
import android.os.Looper
import java.util.Timer
import java.util.TimerTask

class PeriodicRunner {
    private val handler = Handler(Looper.getMainLooper())

    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    fun schedule(intervalMs: Int, action: Runnable) {
        timer?.let {
            it.cancel()
            it.purge()
        }
        timer = Timer().apply {
            val task = object : TimerTask() {
                override fun run() {
                    handler.post(action)
                }
            }
            timerTask = task

            // The first run comes after one interval, not at once. A non-positive interval makes
            // Timer throw.
            scheduleAtFixedRate(task, intervalMs.toLong(), intervalMs.toLong())
        }
    }

    fun stop() {
        handler.removeCallbacksAndMessages(null)

        timerTask?.cancel()
        timer?.let {
            it.cancel()
            it.purge()
        }
    }
}
