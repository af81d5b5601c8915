// A stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging), which can't be had
// here: a push's data and its notification part (built here with data only, as Builder does).
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder drops its recipient argument, unlike Firebase, whose builder keeps it as the message's
 * destination.
 */
public final class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data), null);
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String channelId;
        private final String color;
        private final String sound;
        private final Uri link;

        Notification(String title, String body, String channelId, String color, String sound, Uri link) {
            this.title = title;
            this.body = body;
            this.channelId = channelId;
            this.color = color;
            this.sound = sound;
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getColor() {
            return color;
        }

        public String getSound() {
            return sound;
        }

        public Uri getLink() {
            return link;
        }
    }
}
