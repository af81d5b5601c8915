/*
 * Turns loose push fields into a finished Notification: the nested Builder collects optional
 * strings, and build() picks the tap target, applies colour, sound and picture, then wraps the
 * result. The outer object only carries that Notification, and both its getters return the same
 * instance. build() fetches the picture synchronously, so it blocks the calling thread until the
 * download ends or fails.
 */
package com.hv.galsarel.proto;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.hv.galsarel.base.R;
import com.squareup.picasso.Picasso;

import app.cover.ColorUtils;
import app.cover.NotificationChannels;

/**
 * A pushed notification (from a push message or the push check): title, text, colour, picture,
 * sound and the link it opens (a galsarel: or web link; without one it opens the app).
 */
public class NotificationBuilder {

    private final Notification notification;

    /**
     * Package-private, so other code gets instances only through Builder.build.
     */
    NotificationBuilder(@NonNull Notification notification) {
        this.notification = notification;
    }

    @NonNull
    public Notification createNotification() {
        return notification;
    }

    @NonNull
    public Notification getNotification() {
        return notification;
    }

    public static class Builder {
        private final Context context;
        private final String channel;
        private final String tag;
        private String title;
        private String body;
        private String color;
        private String image;
        private String sound;
        private String link;

        /**
         * tag names the kind of notification (its group).
         */
        public Builder(@NonNull Context context, @Nullable String channel, @NonNull String tag) {
            this.context = context;
            // A null or empty channel falls back to NotificationChannels' sound channel id, so
            // NotificationCompat is never handed an empty channel here.
            this.channel = TextUtils.isEmpty(channel) ? NotificationChannels.getFcmChannelSoundId() : channel;
            this.tag = tag;
        }

        public Builder setTitle(@Nullable String title) {
            this.title = title;
            return this;
        }

        public Builder setBody(@Nullable String body) {
            this.body = body;
            return this;
        }

        public Builder setColor(@Nullable String color) {
            this.color = color;
            return this;
        }

        public Builder setImage(@Nullable String image) {
            this.image = image;
            return this;
        }

        public Builder setSound(@Nullable String sound) {
            this.sound = sound;
            return this;
        }

        public Builder setLink(@Nullable String link) {
            this.link = link;
            return this;
        }

        /**
         * Writes the same field as setLink, so whichever of the two is called last wins.
         */
        public Builder setDeepLink(@Nullable String link) {
            return setLink(link);
        }

        /**
         * Loads the picture, if any, on the calling thread (push handlers run off the main thread).
         */
        @NonNull
        public NotificationBuilder build() {
            Intent intent;
            // With a link, only this app's activities are tried first; if none of them resolves
            // the URI, the package restriction is dropped so any installed app that handles it can
            // open it.
            if (!TextUtils.isEmpty(link)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName());
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                }
            } else {
                // With no link, a tap opens the app's launch activity; a bare Intent is used when
                // the package has none.
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent == null) {
                    intent = new Intent();
                }
            }
            // Needed because the activity is started from the notification, outside any existing
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a PendingIntent whose intent matches
            // by Intent.filterEquals (the same link, or both without one) instead of making a new
            // one; FLAG_IMMUTABLE is required by recent Android releases.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                    .setSmallIcon(R.drawable.galsarel_icon_status_bar)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setGroup(tag)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body));
            if (!TextUtils.isEmpty(color)) {
                builder.setColor(ColorUtils.parseColorOr(color, 0));
            }
            // Both empty and "default" keep the channel's own sound; any other text is parsed as a
            // sound URI.
            if (!TextUtils.isEmpty(sound) && !"default".equals(sound)) {
                builder.setSound(Uri.parse(sound));
            }
            if (!TextUtils.isEmpty(image)) {
                try {
                    // Picasso's get blocks until the image is loaded and throws on the main
                    // thread, in which case the catch posts the notification without a picture.
                    // BigPictureStyle replaces the BigTextStyle set above and keeps the body as
                    // its summary line.
                    Bitmap picture = Picasso.get().load(image).get();
                    builder.setLargeIcon(picture)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(body));
                } catch (Exception ignore) {
                    // Shown without the picture.
                }
            }
            return new NotificationBuilder(builder.build());
        }
    }
}
