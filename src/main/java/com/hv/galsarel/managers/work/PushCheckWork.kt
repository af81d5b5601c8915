/*
 * A WorkManager worker that uses the stored FCM token to ask RadioApi for push info. It shows a
 * notification when the reply carries a notify block with a title, and cancels later checks
 * through PushWorkScheduler when the reply's config status is 0. Every path returns success, so
 * WorkManager never retries a run.
 */
package com.hv.galsarel.managers.work

import android.app.NotificationManager
import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import androidx.work.Worker
import androidx.work.WorkerParameters
import api.RadioApi
import com.bugsnag.android.Severity
import com.hv.galsarel.proto.NotificationBuilder
import com.hv.galsarel.proto.prefs.Prefs
import util.log.LogHelper
import app.cover.NotificationChannels

class PushCheckWork(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object

    private val logger = LogHelper.create("PushCheckWork")

    override fun doWork(): Result {
        val now = SystemClock.elapsedRealtime()
        val scheduled = inputData.getLong("enqueued_at", 0L)

        val prefs = Prefs.getInstance(applicationContext)

        val boxId = prefs.getFcmToken()
        // TextUtils.isEmpty treats null and "" alike; with no token there is nothing to query, so
        // the run ends as a success.
        if (TextUtils.isEmpty(boxId)) {
            return Result.success()
        }

        val response = RadioApi.with(applicationContext).getPushNotificationInfo(boxId)
        if (response.isSuccess
            && response.data != null
        ) {
            if (response.data!!.notify != null
                && response.data!!.notify!!.title != null
            ) {
                // Failures while building or posting the notification are only logged as warnings,
                // so the config check below still runs.
                try {
                    val notificationBuilder = NotificationBuilder.Builder(
                        applicationContext,
                        response.data!!.notify!!.channel ?: NotificationChannels.getFcmChannelSoundId(),
                        "WorkManager-Custom"
                    )
                        .setTitle(response.data!!.notify!!.title)
                        .setBody(response.data!!.notify!!.body)
                        .setColor(response.data!!.notify!!.color)
                        .setImage(response.data!!.notify!!.image)
                        .setLink(response.data!!.notify!!.link)
                    val notificationManager =
                        applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // The id is fixed at 0, so each notification from this worker replaces the
                    // previous one.
                    notificationManager.notify(0, notificationBuilder.build().createNotification())
                } catch (e: Exception) {
                    logging2.Logger.logError(e, Severity.WARNING)
                }
            }

            // Only a status of exactly 0 saves the setting and cancels the scheduler; a missing
            // config or any other value leaves scheduling untouched.
            if (response.data!!.config != null
                && response.data!!.config!!.status != null
                && response.data!!.config!!.status!! == 0
            ) {
                prefs.setPushConfigStatus(0)
                PushWorkScheduler.getInstance().cancel(applicationContext)
            }
        }
        return Result.success()
    }
}
