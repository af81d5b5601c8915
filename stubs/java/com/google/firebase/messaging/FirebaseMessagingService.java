// A stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging), which
// can't be had here: a service that receives no pushes by itself; a message is handed to it by
// calling onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
