package com.hv.galsarel.receivers.schedule;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hv.galsarel.proto.data.BaseModel;
import com.hv.galsarel.proto.data.DataTable;

import f7.Schedule;
import f7.ScheduleDao;
import app.storage.Station;
import f7.StationDao;

import j8.AlarmScheduler;
import app.cover.ThreadUtils;


import logging2.Logger;

import v8.CommandSender;
import v8.PlaybackRequest;

import util.log.LogHelper;

import x7.ScheduleEvent;

/**
 * Target of the Play action built by the start and remind receivers. Intents without a schedule or
 * a uri are ignored.
 */
public class StartPlayScheduleReceiver extends BroadcastReceiver {

    private final LogHelper.TagBuilder logger = LogHelper.create("ScheduleService", "Receiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Schedule schedule = BaseModel.fromIntent(intent, Schedule.class);
        Logger.log("StartPlayScheduleReceiver: Start, schedule=" + schedule);
        if (schedule == null || schedule.uri == null) {
            return;
        }

        app.log.Logger.dispatchMessage(new ScheduleEvent(schedule, "Fired"));
        final Context appContext = context.getApplicationContext();
        // goAsync keeps the broadcast alive while the database work runs on a worker.
        // finishPlayback must call finish on this result.
        final PendingResult result = goAsync();
        ThreadUtils.createSingleExecutor("StartPlaySchedule Task")
                .execute(() -> preparePlayback(appContext, schedule, context, result));
    }

    private void preparePlayback(Context context, Schedule schedule, Context appContext, final PendingResult result) {
        DataTable<Station> stations = new StationDao();
        stations.setContext(context);

        DataTable<Schedule> schedules = new ScheduleDao();
        schedules.setContext(context);
        schedule.status = 1;
        schedules.update(schedule, new String[] {"status"});

        // A stored station is passed whole. Otherwise the raw schedule uri is played, so a station
        // that isn't stored still starts.
        Station station = stations.selectOne("uri=?", new String[] {schedule.uri});

        PlaybackRequest.Builder playback = new PlaybackRequest.Builder()
                .source("schedule")
                .duration(schedule.getPlayDuration());
        if (station != null) {
            playback.station(station);
        } else {
            playback.uri(schedule.uri);
        }

        // Sending the command, cancelling the notification and rescheduling are posted back to the
        // main looper.
        new Handler(Looper.getMainLooper())
                .post(() -> finishPlayback(appContext, playback, schedule, context, result));
    }

    private void finishPlayback(
            Context context,
            PlaybackRequest.Builder playback,
            Schedule schedule,
            Context appContext,
            PendingResult result
    ) {

        CommandSender.send(context, playback.build());

        // The notification id is the schedule id, so this removes the notification that carried
        // the Play action.
        if (schedule._id != null) {

            NotificationManager notificationManager = (NotificationManager)
                    appContext.getSystemService(Application.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(schedule._id.intValue());
            }

            AlarmScheduler.reschedule(appContext, schedule);
        }

        // Without this the system treats the broadcast held by goAsync as still running.
        result.finish();
    }
}
