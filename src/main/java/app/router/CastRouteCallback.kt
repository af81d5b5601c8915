/*
 * Watches media routes in the cast control category for the app id stored in preferences, and runs
 * an action given by the caller when a route is selected. scanForRoutes stores that action and
 * registers this callback with active discovery; release clears the action and unregisters the
 * callback.
 */
package app.router

import android.content.Context
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.bugsnag.android.Severity
import com.google.android.gms.cast.CastMediaControlIntent
import com.hv.galsarel.proto.prefs.Prefs
import logging2.Logger
import util.log.LogHelper

class CastRouteCallback(context: Context) : MediaRouter.Callback() {

    private val logger = LogHelper.create("MediaRouterHandler")

    private val mediaRouter: MediaRouter = MediaRouter.getInstance(context)

    private val selector: MediaRouteSelector =
        MediaRouteSelector.Builder()
            .addControlCategory(
                CastMediaControlIntent.categoryForCast(
                    Prefs.getInstance(context).castAppId
                )
            )
            .build()

    private var pendingAction: Runnable? = null

    fun release() {
        pendingAction = null
        mediaRouter.removeCallback(this)
    }

    fun scanForRoutes(runnable: Runnable) {
        pendingAction = runnable
        try {
            // If registration throws, the error is logged as a warning, but the action stays
            // stored.
            mediaRouter.addCallback(selector, this, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
        } catch (e: Exception) {
            Logger.logError(e, Severity.WARNING)
        }
    }

    override fun onRouteSelected(router: MediaRouter, route: MediaRouter.RouteInfo, reason: Int) {
        super.onRouteSelected(router, route, reason)

        val pending = pendingAction
        if (pending != null) {
            // The action is not cleared after it runs, so it runs again on every later selection
            // until release is called.
            pending.run()
        }
    }
}
