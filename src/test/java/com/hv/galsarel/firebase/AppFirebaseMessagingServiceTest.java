/*
 * Creates the messaging service under Robolectric and hands it a data-only message with title,
 * body and link keys. It then reads what the shadow NotificationManager recorded and checks that
 * the title and body became the notification's title and text.
 */
package com.hv.galsarel.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppFirebaseMessagingServiceTest {

    @Test
    public void aPushWithATitleIsShownAsANotification() {
        AppFirebaseMessagingService service = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();

        // The values go in the data payload, not a notification payload, so the service has to
        // build the notification itself.
        service.onMessageReceived(new RemoteMessage.Builder("app")
                .setData(Map.of("title", "Jazz tonight", "body", "Harbour Jazz plays live",
                        "link", "galsarel://station/harbour-jazz"))
                .build());

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification(0) looks up the notification posted with id 0 and no tag, so this also
        // pins the id the service posts under.
        Notification shown = shadowOf(manager).getNotification(0);
        assertNotNull(shown);
        assertEquals("Jazz tonight", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Harbour Jazz plays live", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
