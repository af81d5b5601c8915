/*
 * Handles the main schedule alarm. Schedules that are canceled, or whose uri matches no stored
 * station, are dropped without changing anything. Otherwise the status is stored as SHOWED. Then
 * playback either starts at once (auto-play, with no call in progress) or a notification is
 * posted. Its Play action and tap go to StartPlayScheduleReceiver, and its Give Up goes to
 * GiveUpScheduleReceiver with skip_update_status set. The notification id and both broadcast
 * request codes come from _id.intValue(). The next alarm is set here only on the auto-play path;
 * otherwise it is left to the Play or Give Up receiver. All work runs synchronously in onReceive.
 */
package com.hv.galsarel.receivers.schedule;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.ContentTable;

import app.storage.SchedulerItem;
import app.storage.SchedulersTable;
import app.storage.Station;
import app.storage.StationRepository;

import com.hv.galsarel.proto.PendingIntents;

import app.cover.AlarmScheduler;
import app.cover.DateFormats;
import app.cover.NotificationChannels;

import app.player3.ServiceUtil;
import app.player3.StationStartParams;

import util.log.LogHelper;

public class StartScheduleReceiver extends BroadcastReceiver {

    private final LogHelper.TagBuilder logger = LogHelper.create("StartScheduleReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        final SchedulerItem schedule = BaseEntry.fromIntent(intent, SchedulerItem.class);
        if (schedule == null) {
            return;
        }

        // STATUS_CANCELED is the value GiveUpScheduleReceiver writes.
        if (schedule.status.intValue() == SchedulerItem.STATUS_CANCELED) {
            // If somehow schedule is already canceled - just ignore this alarm.
            return;
        }

        ContentTable<Station> stations = new StationRepository();
        stations.setContext(context);

        ContentTable<SchedulerItem> schedules = new SchedulersTable();
        schedules.setContext(context);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Application.NOTIFICATION_SERVICE);

        // The schedule must still point at a stored station. If it does not, no notification is
        // shown and the status stays as it was.
        Station station = stations.selectOne("uri=?", new String[] {schedule.uri});
        if (station == null) {
            return;
        }

        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getSchedulersChannelId())
                .setChannelId(NotificationChannels.getSchedulersChannelId())
                .setSound(defaultRingtoneUri)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(Notification.PRIORITY_HIGH).setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setAutoCancel(true);

        // A null or empty display_name falls back to the station's name for the title.
        String name = schedule.display_name;
        if (name == null || name.length() == 0) {
            name = station.name;
        }

        DateFormats.DateTextFormatter timeFormatter = new DateFormats.DateTextFormatter(context);

        Intent startPlay = new Intent(context, StartPlayScheduleReceiver.class);
        schedule.saveToIntent(startPlay);
        // The request code is the schedule's _id. The Give Up PendingIntent reuses that code but
        // targets another receiver class, so the two do not collide.
        PendingIntent startPlayIntent = PendingIntent.getBroadcast(context, schedule._id.intValue(), startPlay, PendingIntents.Companion.getPendingFlags());

        Intent giveUpIntent = new Intent(context, GiveUpScheduleReceiver.class);
        schedule.saveToIntent(giveUpIntent);

        String infoText = context.getResources().getString(R.string.schedule_notification_info);

        builder.setContentTitle(name);
        builder.setWhen(0L);
        // This must be set before the PendingIntent below is created. It makes Give Up from this
        // notification reschedule without storing STATUS_CANCELED.
        giveUpIntent.putExtra("skip_update_status", true);
        builder.addAction(0, context.getResources().getString(R.string.schedule_play), startPlayIntent);
        builder.addAction(0, context.getResources().getString(R.string.schedule_give_up),
                PendingIntent.getBroadcast(context,
                        schedule._id.intValue(),
                        giveUpIntent,
                        PendingIntents.Companion.getPendingFlags()));

        // Tapping the notification body starts playback, just like the Play action.
        builder.setContentIntent(startPlayIntent);

        // SHOWED is stored before the auto-play decision, so it is recorded on both paths.
        schedule.status = SchedulerItem.STATUS_SHOWED;
        schedules.update(schedule, new String[] {SchedulerItem.FIELD_SCHEDULERS_STATUS});

        boolean autoPlay = schedule.isAutoPlay();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // If no AudioManager is available, the mode is treated as normal, so auto-play is not
        // blocked.
        int audioMode = audioManager != null ? audioManager.getMode() : AudioManager.MODE_NORMAL;

        // No automatic playback while a call is in progress
        if (autoPlay && (audioMode == AudioManager.MODE_IN_CALL || audioMode == AudioManager.MODE_IN_COMMUNICATION)) {
            // For example, with auto-play on and the mode MODE_IN_CALL, autoPlay becomes false.
            // The text changes to schedule_next_time with the formatted start time, and the
            // notification is posted instead of playing.
            autoPlay = false;
            infoText = context.getResources().getString(R.string.schedule_next_time,
                    timeFormatter.formatTimeOnly(schedule.start));
        }

        builder.setContentText(infoText);

        if (autoPlay) {
            if (schedule.uri != null) {
                schedule.status = SchedulerItem.STATUS_SHOWED;
                // The status is written again, asynchronously and selected by _id.
                schedules.updateAsync(schedule, new String[] {SchedulerItem.FIELD_SCHEDULERS_STATUS}, null, "_id=?", new String[] {schedule._id.toString()});

                // station.uri is the value that matched schedule.uri in the lookup above.
                ServiceUtil.startForeground(context.getApplicationContext(), new StationStartParams.Builder()
                        .setSource("schedule")
                        .setUri(station.uri)
                        .setDuration(schedule.getPlayDuration())
                        .build());

                // A notification left under this id is removed, and the next alarm is set, since
                // no Play or Give Up action will do it on this path.
                if (schedule._id != null) {
                    if (notificationManager != null) {
                        notificationManager.cancel(schedule._id.intValue());
                    }

                    AlarmScheduler.reschedule(context, schedule);
                }
            }
        } else {
            if (notificationManager != null) {
                // This id is the one StartPlayScheduleReceiver cancels once playback starts from
                // the notification.
                notificationManager.notify(schedule._id.intValue(), builder.build());
            }
        }
    }
}
