/*
 * Builds an Android notification through a nested Builder. AppNotification wraps a
 * NotificationCompat.Builder preset with the channel, auto-cancel, the status-bar icon, public
 * visibility and a priority. The Builder creates it together with a default launch intent for
 * DashBoardActivity. Each setter edits the wrapped builder or replaces the intent. build() turns
 * whatever intent is current at that moment into the content PendingIntent, so setAction and
 * setLink must be called before build(). buildNotification() then produces the final Notification.
 */
package com.hv.galsarel.proto

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import app.cover.NotificationChannels
import app.image.ImageLoader
import com.bugsnag.android.Severity
import com.hv.galsarel.activities.DashBoardActivity
import com.hv.galsarel.base.R
import logging2.Logger
import util.log.LogHelper

class AppNotification private constructor(context: Context, channelId: String?) {
    private val builder: NotificationCompat.Builder

    init {
        // A null channelId falls back to the FCM sound channel from NotificationChannels.
        val chId = channelId ?: NotificationChannels.getFcmChannelSoundId()
        // The value passed to setPriority depends only on whether the device runs API level N or
        // later.
        val importance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            4
        } else {
            2
        }
        builder = NotificationCompat.Builder(context, chId).setChannelId(chId).setAutoCancel(true)
            .setSmallIcon(R.drawable.galsarel_icon_status_bar).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(importance)
    }

    fun buildNotification(): Notification = builder.build()

    class Builder(
        private var context: Context,
        channelId: String?,
        tag: String
    ) {
        private val notification: AppNotification
        private var intent: Intent

        private val logger = LogHelper.create("PushNotification.Builder")

        // Sets the collapsed text and a BigTextStyle with the same text. setStyle keeps only one
        // style, so a later setImageUri that loads a bitmap replaces this one, and a later setText
        // replaces the picture.
        fun setText(text: String?): Builder {
            notification.builder.setContentText(text)
            val style = NotificationCompat.BigTextStyle()
                .bigText(text)
            notification.builder.setStyle(style)
            return this
        }

        // A null or empty action keeps the current intent. Otherwise the intent becomes an
        // implicit one restricted to this app's package, dropping the DashBoardActivity default.
        fun setAction(action: String?): Builder {
            if (action != null) {
                if (action.isNotEmpty()) {
                    intent = Intent()
                    intent.action = action
                    intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    intent.setPackage(context.packageName)
                }
            }
            return this
        }

        // Color.parseColor throws on unknown strings and the catch swallows that, so an empty or
        // invalid color leaves the notification uncolorized, while "#FF0000" colorizes it red.
        fun setColor(color: String?): Builder {
            var colorInt: Int? = null
            if (!TextUtils.isEmpty(color)) {
                try {
                    colorInt = Color.parseColor(color)
                } catch (ignored: Exception) {
                }
            }
            if (colorInt != null) {
                notification.builder.setColorized(true)
                    .setColor(colorInt)
            }
            return this
        }

        // Returns the same AppNotification on every call. Request code 0 with FLAG_UPDATE_CURRENT
        // means a matching existing PendingIntent is reused rather than a new one created.
        fun build(): AppNotification {
            val pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntents.getPendingFlags()
            )
            notification.builder.setContentIntent(pendingIntent)
            return notification
        }

        fun setImageUrl(url: String?): Builder {
            if (!TextUtils.isEmpty(url)) {
                try {
                    val uri = Uri.parse(url)
                    setImageUri(uri)
                } catch (ignored: Exception) {
                }
            }
            return this
        }

        // Picasso's get() loads synchronously and blocks the calling thread. Any failure,
        // including a load error, is swallowed and the notification keeps its previous style and
        // icon.
        fun setImageUri(uri: Uri?): Builder {
            if (uri != null) {
                try {
                    val largeBitmap = ImageLoader.get(context)
                        .picasso()
                        .load(uri)
                        .get()
                    if (largeBitmap != null) {
                        notification.builder.setLargeIcon(largeBitmap)
                        val bigPictureStyle = NotificationCompat.BigPictureStyle()
                            .bigPicture(largeBitmap)
                            .bigLargeIcon(null)
                        notification.builder.setStyle(bigPictureStyle)
                    }
                } catch (ignored: Exception) {
                }
            }
            return this
        }

        fun setLink(link: String?): Builder {
            if (!TextUtils.isEmpty(link)) {
                // This replaces any intent set earlier, so the last of setAction and setLink
                // wins. If parsing fails, the intent is kept without data and the error is logged.
                intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    intent.data = Uri.parse(link)
                } catch (e: Exception) {
                    Logger.log("Push Link: $link")
                    Logger.logError(e, Severity.WARNING)
                }
            }
            return this
        }

        fun setSubtitle(subtitle: String?): Builder {
            notification.builder.setContentTitle(subtitle)
            return this
        }

        init {
            notification = AppNotification(context, channelId)
            intent = Intent(context, DashBoardActivity::class.java)
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        }
    }
}
