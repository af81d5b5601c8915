package com.hv.galsarel.firebase;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.hv.galsarel.proto.prefs.Prefs;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hv.galsarel.GalsarelApp;
import com.wang.avi.R;

import f9.NotificationHelper;

import g7.SyncManager;

import java.util.Map;

import app.log.Logger;

import util.log.LogHelper;

/**
 * Turns incoming messages into a sync and/or a notification, and stores new tokens.
 */
public class AppFirebaseMessagingService extends FirebaseMessagingService {

    private final LogHelper.TagBuilder logger = LogHelper.create("AppFirebaseMessagingService");

    @Override
    public void q(RemoteMessage message) {
        super.q(message);

        Map<String, String> msgData = message.K();

        String sync = msgData.containsKey("sync") ? msgData.get("sync") : null;
        // A sync runs only when the data value is exactly "now".
        if (sync != null && sync.equals("now")) {
            SyncManager.get().execute(
                    this,
                    false,
                    false,
                    ((GalsarelApp) getApplication()).getServiceManager()
            );
            Logger.logEvent("App Force Flush Settings", "FCM_SYNC");
        }

        NotificationHelper.NotificationBuilder notificationBuilder = null;

        // A data payload with a non-empty title takes precedence over the notification payload.
        String title = msgData.get("title");
        if (!TextUtils.isEmpty(title)) {
            notificationBuilder = new NotificationHelper.NotificationBuilder(
                    getApplicationContext(),
                    msgData.get("channel"),
                    "Custom"
            )
                    .setTitle(title)
                    .setBody(msgData.get("body"))
                    .setColor(msgData.get("color"))
                    .setImage(msgData.get("image"))
                    .setDeepLink(msgData.get("link"));
        }

        final RemoteMessage.b_2 notification = message.O();
        // The notification payload is used only when no data title was given. A missing title
        // falls back to the app name.
        if (notification != null && notificationBuilder == null) {

            notificationBuilder = new NotificationHelper.NotificationBuilder(
                    getApplicationContext(),
                    notification.b(),
                    "Standard"
            )
                    .setTitle(notification.g() == null ? getString(R.string.app_name) : notification.g())
                    .setBody(notification.a())
                    .setColor(notification.d())
                    .setSound(notification.e())
                    .setLink(notification.c());
        }

        if (notificationBuilder != null) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                // The fixed id 0 makes each new notification replace the one shown before.
                notificationManager.notify(0, notificationBuilder.build().getNotification());
            }
        }
    }

    @Override
    public void s(String token) {
        super.s(token);

        // The new token is stored in preferences and logged as an analytics event.
        Prefs.get(getApplicationContext()).setFcmToken(token);
        Analytics.logEvent("Registration ID", token);
    }
}
