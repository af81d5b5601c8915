/*
 * Supplies the PendingIntent flags used across the app and builds service PendingIntents with
 * them.
 */
package com.hv.galsarel.proto

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

class PendingIntents {

    companion object {

        fun getPendingFlags(): Int {
            return PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        }

        fun getServiceIntent(ctx: Context, requestCode: Int, intent: Intent): PendingIntent {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API level O the service is started as a foreground service, so it must call
                // startForeground soon after starting.
                PendingIntent.getForegroundService(ctx, requestCode, intent, getPendingFlags())
            } else {
                PendingIntent.getService(ctx, requestCode, intent, getPendingFlags())
            }
        }
    }
}
