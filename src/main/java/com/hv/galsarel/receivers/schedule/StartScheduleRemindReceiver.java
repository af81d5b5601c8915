/*
 * Posts a reminder notification ahead of a schedule's start. The station lookup runs on a
 * background thread under goAsync, and the notification is built back on the main thread. Unlike
 * StartScheduleReceiver, tapping it opens DashBoardActivity rather than playing. It also neither
 * changes the stored status nor reschedules the alarm. Play goes to StartPlayScheduleReceiver, and
 * Give Up goes to GiveUpScheduleReceiver. The notification is posted under _id.intValue(), the
 * same id StartScheduleReceiver uses, so the later alarm's notification replaces this one.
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
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.hv.galsarel.R;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.ContentTable;

import app.storage.SchedulerItem;
import app.storage.Station;
import app.storage.StationRepository;

import com.hv.galsarel.proto.PendingIntents;

import app.cover.DateFormats;
import app.cover.NotificationChannels;
import app.cover.ThreadUtils;

import util.log.LogHelper;

public class StartScheduleRemindReceiver extends BroadcastReceiver {

    private final LogHelper.TagBuilder logger = LogHelper.create("StartScheduleRemindReceiver");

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

        // The NotificationManager is fetched on the receiver thread and handed through both later
        // steps.
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Application.NOTIFICATION_SERVICE);

        Context appContext = context.getApplicationContext();
        // Keeps the broadcast alive until one of the two result.finish calls runs.
        final PendingResult result = goAsync();
        ThreadUtils.executeInBackground(() -> loadAndRemind(appContext, schedule, result, notificationManager));
    }

    /**
     * Runs off the main thread. Every path must finish the PendingResult: here when the station is
     * missing, otherwise in showRemindNotification.
     */
    private static void loadAndRemind(Context context,
                                      SchedulerItem schedule,
                                      PendingResult result,
                                      NotificationManager notificationManager) {
        ContentTable<Station> stations = new StationRepository();
        stations.setContext(context);
        // When the uri matches no stored station, no reminder is shown.
        Station station = stations.selectOne("uri=?", new String[] {schedule.uri});
        if (station == null) {
            result.finish();
            return;
        }

        // The notification is built and posted on the main thread.
        new Handler(Looper.getMainLooper())
                .post(() -> showRemindNotification(context, schedule, station, notificationManager, result));
    }

    private static void showRemindNotification(Context context,
                                               SchedulerItem schedule,
                                               Station station,
                                               NotificationManager notificationManager,
                                               PendingResult result) {

        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getSchedulersChannelId())
                .setChannelId(NotificationChannels.getSchedulersChannelId())
                .setSound(defaultRingtoneUri)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(Notification.PRIORITY_HIGH).setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setAutoCancel(true);

        String name = schedule.display_name;
        if (name == null || name.length() == 0) {
            name = station.name;
        }

        DateFormats.DateTextFormatter timeFormatter = new DateFormats.DateTextFormatter(context);

        Intent startPlay = new Intent(context, StartPlayScheduleReceiver.class);
        schedule.saveToIntent(startPlay);
        PendingIntent startPlayIntent = PendingIntent.getBroadcast(context, schedule._id.intValue(), startPlay, PendingIntents.Companion.getPendingFlags());

        Intent giveUpIntent = new Intent(context, GiveUpScheduleReceiver.class);
        // skip_update_status is not set here, so Give Up from the reminder also stores STATUS_CANCELED.
        schedule.saveToIntent(giveUpIntent);

        // The reminder text names the schedule's start time, formatted as time only.
        String infoText = context.getResources().getString(R.string.schedule_remider_info, timeFormatter.formatTimeOnly(schedule.start));

        builder.setContentTitle(name)
                .setContentText(infoText)
                .setWhen(0L)
                .setContentIntent(PendingIntent.getActivity(context, schedule._id.intValue(), new Intent(context, DashBoardActivity.class), PendingIntents.Companion.getPendingFlags()));
        builder.addAction(0, context.getResources().getString(R.string.schedule_remider_play), startPlayIntent);
        builder.addAction(0, context.getResources().getString(R.string.schedule_give_up),
                PendingIntent.getBroadcast(context,
                        schedule._id.intValue(),
                        giveUpIntent,
                        PendingIntents.Companion.getPendingFlags()));

        // When no NotificationManager is available, the reminder is dropped, but the result is
        // still finished below.
        if (notificationManager != null) {
            notificationManager.notify(schedule._id.intValue(), builder.build());
        }

        // Ends the goAsync window on the path where a station was found.
        result.finish();
    }
}
