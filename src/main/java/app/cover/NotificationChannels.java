/*
 * Declares the app's notification channels on API 26 and later, and supplies their ids to code
 * that posts notifications. updateChannels is the entry point: it gates createChannels, which
 * fetches the NotificationManager once and hands it in turn to the player, alarm, reminder and
 * push-message creators. Each creator makes a channel only when its id is absent, and deletes ids
 * it replaces, so repeated runs change nothing. A channel's sound and importance can't be changed
 * after creation, so new settings arrive under new ids, as the alarm channel does on API 29 and
 * later.
 */
package app.cover;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.translations.R;

public class NotificationChannels {

    /**
     * Must match the id createAlarmChannels makes for the running level. That is v2 on API 29 (Q)
     * and later, where the older id is deleted, and the older id below that.
     */
    public static String getAlarmChannelId() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? "galsarel_alarm_channel_v2"
                : "galsarel_alarm_channel";
    }

    /**
     * Below API 29 there is no separate silent channel, so silent alarms post to the single alarm
     * channel.
     */
    public static String getAlarmSilentChannelId() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? "galsarel_alarm_silent_channel"
                : "galsarel_alarm_channel";
    }

    public static String getFcmChannelSoundId() {
        return "galsarel_fcm_channel_sound";
    }

    public static String getNotificationChannelId() {
        return "galsarel_notification_channel_v2";
    }

    public static String getSchedulersChannelId() {
        return "galsarel_schedulers_channel_v2";
    }

    @TargetApi(26)
    private static void createAlarmChannels(@NonNull Context context, @Nullable NotificationManager notificationManager) {
        if (notificationManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Removed on API 29 and later so the older alarm channel doesn't stay listed beside
            // v2.
            if (notificationManager.getNotificationChannel("galsarel_alarm_channel") != null) {
                notificationManager.deleteNotificationChannel("galsarel_alarm_channel");
            }

            if (notificationManager.getNotificationChannel("galsarel_alarm_channel_v2") == null) {
                NotificationChannel channel = new NotificationChannel("galsarel_alarm_channel_v2",
                        context.getString(R.string.alarms_notify_channel_name),
                        NotificationManager.IMPORTANCE_HIGH);
                // Clearing the sound leaves this high-importance channel able to pop up as a
                // heads-up notification while playing no sound of its own.
                channel.setSound(null, null);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }

            // LOW importance shows these alarms without sound or heads-up.
            if (notificationManager.getNotificationChannel("galsarel_alarm_silent_channel") == null) {
                NotificationChannel channel = new NotificationChannel("galsarel_alarm_silent_channel",
                        context.getString(R.string.silent_alarms_notify_channel_name),
                        NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }
        } else {
            // Below API 29 getAlarmChannelId returns the older id. The sound isn't cleared here,
            // but LOW importance makes no sound anyway.
            if (notificationManager.getNotificationChannel(getAlarmChannelId()) == null) {
                NotificationChannel channel = new NotificationChannel(getAlarmChannelId(),
                        context.getString(R.string.alarms_notify_channel_name),
                        NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private static void createChannels(@NonNull Context context) {
        // Channels exist only from API 26, so below that nothing happens. getSystemService can
        // return null, and each creator checks for that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            createPlayerChannel(context, notificationManager);
            createAlarmChannels(context, notificationManager);
            createSchedulersChannel(context, notificationManager);
            createFcmChannels(context, notificationManager);
        }
    }

    @TargetApi(26)
    private static void createFcmChannels(@NonNull Context context, @Nullable NotificationManager notificationManager) {
        if (notificationManager == null) {
            return;
        }

        // DEFAULT importance, and setSound is never called, so this channel keeps the system's
        // default notification sound.
        if (notificationManager.getNotificationChannel("galsarel_fcm_channel_sound") == null) {
            NotificationChannel fcmChannel = new NotificationChannel("galsarel_fcm_channel_sound",
                    context.getString(R.string.fcm_notifications_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            fcmChannel.enableLights(false);
            fcmChannel.enableVibration(false);
            fcmChannel.setShowBadge(true);

            notificationManager.createNotificationChannel(fcmChannel);
        }

        // Earlier push-message ids are deleted, so after this run only the sound and no-sound
        // channels are left.
        if (notificationManager.getNotificationChannel("galsarel_fcm_channel") != null) {
            notificationManager.deleteNotificationChannel("galsarel_fcm_channel");
        }
        if (notificationManager.getNotificationChannel("galsarel_fcm_channel_v2") != null) {
            notificationManager.deleteNotificationChannel("galsarel_fcm_channel_v2");
        }

        if (notificationManager.getNotificationChannel("galsarel_fcm_channel_v3") != null) {
            notificationManager.deleteNotificationChannel("galsarel_fcm_channel_v3");
        }

        if (notificationManager.getNotificationChannel("galsarel_fcm_channel_v4") != null) {
            notificationManager.deleteNotificationChannel("galsarel_fcm_channel_v4");
        }

        if (notificationManager.getNotificationChannel("galsarel_fcm_channel_no_sound") == null) {
            NotificationChannel fcmChannelNoSound = new NotificationChannel("galsarel_fcm_channel_no_sound",
                    context.getString(R.string.fcm_notifications_channel_no_sound_name),
                    NotificationManager.IMPORTANCE_LOW);
            fcmChannelNoSound.enableLights(false);
            fcmChannelNoSound.enableVibration(false);
            fcmChannelNoSound.setShowBadge(true);

            notificationManager.createNotificationChannel(fcmChannelNoSound);
        }
    }

    /**
     * Creation depends on both the level and the flag. On API 32 (S_V2) and later, channels are
     * made only when upgradingFromOld is true; below that, only when it is false. Example: true on
     * API 33 creates them, while the same call on API 30 does nothing.
     */
    public static void updateChannels(@NonNull Context context, boolean upgradingFromOld) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            if (upgradingFromOld) {
                createChannels(context);
            }
        } else {
            if (!upgradingFromOld) {
                createChannels(context);
            }
        }
    }

    @TargetApi(26)
    private static void createPlayerChannel(@NonNull Context context, @Nullable NotificationManager notificationManager) {
        if (notificationManager == null) {
            return;
        }

        // Only this creator catches exceptions. A failure here leaves the player channel as it
        // was, and the alarm, reminder and push-message channels are still created afterwards.
        try {
            if (notificationManager.getNotificationChannel("galsarel_notification_channel_v2") == null) {
                NotificationChannel channel = new NotificationChannel("galsarel_notification_channel_v2",
                        context.getString(R.string.player_notify_channel_name),
                        NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                // The only channel with badges turned off.
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }

            // v1 is deleted only after v2 is in place, so a player channel always remains.
            if (notificationManager.getNotificationChannel("galsarel_notification_channel_v1") != null) {
                notificationManager.deleteNotificationChannel("galsarel_notification_channel_v1");
            }
        } catch (Exception ignore) {
        }
    }

    @TargetApi(26)
    private static void createSchedulersChannel(@NonNull Context context, @Nullable NotificationManager notificationManager) {
        if (notificationManager == null) {
            return;
        }

        if (notificationManager.getNotificationChannel("galsarel_schedulers_channel_v2") == null) {
            NotificationChannel channel = new NotificationChannel("galsarel_schedulers_channel_v2",
                    context.getString(R.string.reminders_title),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);

            // The old reminder id is checked only in the pass that creates v2; once v2 exists,
            // this deletion is not reached again.
            if (notificationManager.getNotificationChannel("galsarel_schedulers_channel") != null) {
                notificationManager.deleteNotificationChannel("galsarel_schedulers_channel");
            }
        }
    }
}
