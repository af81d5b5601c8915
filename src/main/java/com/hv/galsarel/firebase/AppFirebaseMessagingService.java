/*
 * Handles push messages and token changes. A message whose data has "sync" equal to "now" starts a
 * user-config refresh through the app's queue manager and logs an event. A notification is then
 * built from the data fields when a "title" is present, otherwise from the message's notification
 * payload, and posted under a fixed id. New tokens are saved to Prefs and logged.
 */
package com.hv.galsarel.firebase;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.hv.galsarel.proto.prefs.Prefs;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.proto.NotificationBuilder;
import com.hv.galsarel.translations.R;

import api.UserConfigManager;

import java.util.Map;

import app.log.Logger;

import util.log.LogHelper;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    private final LogHelper.TagBuilder logger = LogHelper.create("AppFirebaseMessagingService");

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Map<String, String> msgData = message.getData();

        // Only the exact value "now" triggers the refresh; a missing key or any other value skips
        // it.
        String sync = msgData.containsKey("sync") ? msgData.get("sync") : null;
        if (sync != null && sync.equals("now")) {
            UserConfigManager.get().execute(
                    this,
                    false,
                    false,
                    ((GalsarelApp) getApplication()).getQueueManager()
            );
            Logger.logEvent("App Force Flush Settings", "FCM_SYNC");
        }

        NotificationBuilder.Builder notificationBuilder = null;

        String title = msgData.get("title");
        // The data payload takes precedence: an empty or missing "title" means no notification is
        // built from the data fields.
        if (!TextUtils.isEmpty(title)) {
            notificationBuilder = new NotificationBuilder.Builder(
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

        final RemoteMessage.Notification notification = message.getNotification();
        // Used only when the data fields produced nothing; a missing title falls back to the app
        // name.
        if (notification != null && notificationBuilder == null) {

            notificationBuilder = new NotificationBuilder.Builder(
                    getApplicationContext(),
                    notification.getChannelId(),
                    "Standard"
            )
                    .setTitle(notification.getTitle() == null ? getString(R.string.app_name) : notification.getTitle())
                    .setBody(notification.getBody())
                    .setColor(notification.getColor())
                    .setSound(notification.getSound())
                    .setLink(notification.getLink() != null ? notification.getLink().toString() : null);
        }

        if (notificationBuilder != null) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                // Every notification uses id 0, so each new one replaces the one this service
                // posted before.
                notificationManager.notify(0, notificationBuilder.build().getNotification());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The token is stored before logging, so a later read of Prefs returns the newest token.
        Prefs.get(getApplicationContext()).setFcmToken(token);
        Logger.logEvent("Registration ID", token);
    }
}
