/*
 * Builds the alarm notification and hands it to a Listener, which decides what to do with it. The
 * setters store the station, title, subtitle and snooze flag. The notification runnable reads
 * those fields only when it runs, so a setter called before then is still reflected. show() queues
 * the runnable on the main looper, while showNow() builds on the calling thread. dismiss() posts
 * onDismissed to the same main-thread handler, so it runs after any show() that was posted
 * earlier.
 */
package alarm.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.cover.NotificationChannels;
import app.cover.VariousHelper;
import app.storage.AlarmItem;

import com.hv.galsarel.activities.AlarmAlertActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.PendingIntents;
import com.hv.galsarel.receivers.AlarmPlayerReceiver;

public class AlarmNotifier {

    /**
     * Bound to the main looper, so queued builds and onDismissed run on the main thread in the
     * order they were posted.
     */
    private final Handler handler;
    private AlarmItem station;
    private final Listener listener;
    private String title;
    private String subtitle;
    private final Runnable notifyRunnable;

    /**
     * Drives both setOngoing and whether the snooze action is added.
     */
    private boolean snoozeEnabled = false;

    public interface Listener {
        void onNotificationReady(@NonNull Notification notification);
        void onDismissed();
    }

    public void dismiss() {
        handler.post(() -> {
            if (listener != null) {
                listener.onDismissed();
            }
        });
    }

    public AlarmNotifier(@NonNull Context context, @Nullable Listener listener) {
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());

        this.notifyRunnable = () -> {
            String channelId;
            // From Android 10 on, the silent channel is used when VariousHelper.isAppStarted()
            // returns true. Otherwise, and on older releases, the regular alarm channel is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (VariousHelper.isAppStarted()) {
                    channelId = NotificationChannels.getAlarmSilentChannelId();
                } else {
                    channelId = NotificationChannels.getAlarmChannelId();
                }
            } else {
                channelId = NotificationChannels.getAlarmChannelId();
            }

            NotificationCompat.Builder b = new NotificationCompat.Builder(context, channelId);
            b.setChannelId(channelId);
            b.setOngoing(snoozeEnabled);
            b.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            b.setColorized(true);
            b.setOnlyAlertOnce(true);
            b.setShowWhen(false);
            b.setPriority(NotificationCompat.PRIORITY_MAX);
            b.setCategory(Notification.CATEGORY_ALARM);
            b.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
            b.setSmallIcon(R.drawable.ic_alarm_notification_icon);
            b.setContentTitle(title);
            b.setContentText(subtitle);
            b.addAction(new NotificationCompat.Action.Builder(
                    R.drawable.ic_alarm_notification_dismiss,
                    context.getString(com.hv.galsarel.translations.R.string.alarms_notify_stop_label),
                    AlarmPlayerReceiver.createPendingIntent(context, "com.hv.galsarel.action.ALARM_DISMISS", 100)
            ).build());
            if (snoozeEnabled) {
                b.addAction(new NotificationCompat.Action.Builder(
                        R.drawable.ic_alarm_notification_stop,
                        context.getString(com.hv.galsarel.translations.R.string.alarms_snooze),
                        AlarmPlayerReceiver.createPendingIntent(context, "com.hv.galsarel.action.ALARM_SNOOZE", 101)
                ).build());
            }

            Intent alertIntent;
            alertIntent = new Intent(context, AlarmAlertActivity.class);
            // NEW_TASK with CLEAR_TASK starts the alert activity in a fresh task and clears any
            // existing one.
            alertIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            if (station != null) {
                station.saveToIntent(alertIntent);
            }

            // Each PendingIntent here has its own request code, 100 to 103. The content and
            // full-screen intents wrap the same Intent and would otherwise resolve to a single
            // PendingIntent.
            b.setContentIntent(PendingIntent.getActivity(context, 102, alertIntent, PendingIntents.Companion.getPendingFlags()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                b.setFullScreenIntent(PendingIntent.getActivity(context, 103, alertIntent, PendingIntents.Companion.getPendingFlags()), true);
            }

            // With no listener, the built notification is dropped.
            if (listener != null) {
                listener.onNotificationReady(b.build());
            }
        };
    }

    /**
     * The item must not be null. The title becomes display_name, or station_name when display_name
     * is null or empty, and the subtitle becomes station_name. For example, display_name "" and
     * station_name "Jazz" give "Jazz" for both. Call setTitle or setSubtitle afterwards to
     * override them.
     */
    public AlarmNotifier setStation(AlarmItem item) {
        this.station = item;
        this.title = TextUtils.isEmpty(item.display_name) ? this.station.station_name : this.station.display_name;
        this.subtitle = this.station.station_name;
        return this;
    }

    public AlarmNotifier setSnoozeEnabled(boolean enabled) {
        this.snoozeEnabled = enabled;
        return this;
    }

    public AlarmNotifier setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public AlarmNotifier setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Removing any pending copy first means several show() calls before the main loop runs produce
     * one build that uses the latest fields.
     */
    public void show() {
        handler.removeCallbacks(notifyRunnable);
        handler.post(notifyRunnable);
    }

    /**
     * The listener is called on the caller's thread, not the main thread.
     */
    public void showNow() {
        notifyRunnable.run();
    }

}
