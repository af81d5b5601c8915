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
import com.hv.galsarel.proto.data.BaseModel;
import com.hv.galsarel.proto.data.DataTable;

import f7.Schedule;
import app.storage.Station;
import f7.StationDao;

import f9.PendingIntentFlags;

import j8.DateTimeUtils;
import app.cover.NotificationChannels;
import app.cover.ThreadUtils;

import util.log.LogHelper;

/**
 * Shows a reminder with the schedule's start time and Play and Give Up actions. Tapping the body
 * opens DashBoardActivity.
 */
public class StartScheduleRemindReceiver extends BroadcastReceiver {

    private final LogHelper.TagBuilder logger = LogHelper.create("StartScheduleRemindReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        final Schedule schedule = BaseModel.fromIntent(intent, Schedule.class);
        if (schedule == null) {
            return;
        }

        // Status 2 is the value GiveUpScheduleReceiver writes.
        if (schedule.status.intValue() == 2) {
            // If somehow schedule is already canceled - just ignore this alarm.
            return;
        }

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Application.NOTIFICATION_SERVICE);

        Context appContext = context.getApplicationContext();
        // goAsync lets the station query run on a worker. Every later path must call finish on
        // this result. Both the missing-station branch and showRemindNotification do so.
        final PendingResult result = goAsync();
        ThreadUtils.createSingleExecutor("StartScheduleRemind Task")
                .execute(() -> loadAndRemind(appContext, schedule, result, notificationManager));
    }

    private static void loadAndRemind(Context context,
                                      Schedule schedule,
                                      PendingResult result,
                                      NotificationManager notificationManager) {
        DataTable<Station> stations = new StationDao();
        stations.setContext(context);
        Station station = stations.selectOne("uri=?", new String[] {schedule.uri});
        if (station == null) {
            // When no station is stored there is no reminder, but the async result must still be
            // finished.
            result.finish();
            return;
        }

        // The notification is built and posted on the main looper.
        new Handler(Looper.getMainLooper())
                .post(() -> showRemindNotification(context, schedule, station, notificationManager, result));
    }

    private static void showRemindNotification(Context context,
                                               Schedule schedule,
                                               Station station,
                                               NotificationManager notificationManager,
                                               PendingResult result) {

        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getChannelId())
                .m(NotificationChannels.getChannelId())
                .setSound(defaultRingtoneUri)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .E(R.drawable.ic_notification)
                .K(Notification.PRIORITY_HIGH).C(1)
                .j(true);

        String name = schedule.display_name;
        // A missing or empty display name falls back to the station name.
        if (name == null || name.length() == 0) {
            name = station.name;
        }

        DateTimeUtils.TimeFormatter timeFormatter = new DateTimeUtils.TimeFormatter(context);

        Intent startPlay = new Intent(context, StartPlayScheduleReceiver.class);
        schedule.saveToIntent(startPlay);
        // The activity, Play and Give Up PendingIntents all use the schedule id as request code.
        // They differ in type or target component, so none overwrites another.
        PendingIntent startPlayIntent = PendingIntent.getBroadcast(context, schedule._id.intValue(), startPlay, PendingIntentFlags.instance.get());

        Intent giveUpIntent = new Intent(context, GiveUpScheduleReceiver.class);
        // skip_update_status is not set here, so Give Up from the reminder also stores status 2.
        schedule.saveToIntent(giveUpIntent);

        String infoText = context.getResources().getString(R.string.schedule_remider_info, timeFormatter.formatTime(schedule.start));

        builder.r(name)
                .q(infoText)
                .L(0L)
                .p(PendingIntent.getActivity(context, schedule._id.intValue(), new Intent(context, DashBoardActivity.class), PendingIntentFlags.instance.get()));
        builder.addAction(0, context.getResources().getString(R.string.schedule_remider_play), startPlayIntent);
        builder.addAction(0, context.getResources().getString(R.string.schedule_give_up),
                PendingIntent.getBroadcast(context,
                        schedule._id.intValue(),
                        giveUpIntent,
                        PendingIntentFlags.instance.get()));

        if (notificationManager != null) {
            // The notification id is the schedule id, so StartScheduleReceiver and
            // StartPlayScheduleReceiver can later replace or cancel this reminder.
            notificationManager.notify(schedule._id.intValue(), builder.c());
        }

        // This releases the broadcast held by goAsync.
        result.finish();
    }
}
