/*
 * Starts playback for a schedule when the Play action or a notification tap fires. onReceive
 * checks the schedule and logs a "Fired" event, then calls goAsync so the broadcast stays alive
 * past its return. On a background thread it marks the schedule SHOWED and looks up its station.
 * It then posts back to the main thread to start the player, remove the notification, set the next
 * alarm, and finish the PendingResult. The same PendingResult object is handed down each step and
 * closed only in finishPlayback.
 */
package com.hv.galsarel.receivers.schedule;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.ContentTable;

import app.storage.SchedulerItem;
import app.storage.SchedulersTable;
import app.storage.Station;
import app.storage.StationRepository;

import app.cover.AlarmScheduler;
import app.cover.ThreadUtils;


import logging2.Logger;

import app.player3.ServiceUtil;
import app.player3.StationStartParams;

import util.log.LogHelper;

import events.ScheduleEvent;

public class StartPlayScheduleReceiver extends BroadcastReceiver {

    private final LogHelper.TagBuilder logger = LogHelper.create("ScheduleService", "Receiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        SchedulerItem schedule = BaseEntry.fromIntent(intent, SchedulerItem.class);
        Logger.log("StartPlayScheduleReceiver: Start, schedule=" + schedule);
        // A uri is required because both the station lookup and the uri-only fallback use it.
        if (schedule == null || schedule.uri == null) {
            return;
        }

        app.log.Logger.dispatchMessage(new ScheduleEvent(schedule, "Fired"));
        // The application context is used for the background work, which runs after onReceive has
        // returned.
        final Context appContext = context.getApplicationContext();
        final PendingResult result = goAsync();
        ThreadUtils.executeInBackground(() -> preparePlayback(appContext, schedule, context, result));
    }

    private void preparePlayback(Context appContext, SchedulerItem schedule, Context context, final PendingResult result) {
        ContentTable<Station> stations = new StationRepository();
        stations.setContext(appContext);

        ContentTable<SchedulerItem> schedules = new SchedulersTable();
        schedules.setContext(appContext);
        schedule.status = SchedulerItem.STATUS_SHOWED;
        schedules.update(schedule, new String[] {SchedulerItem.FIELD_SCHEDULERS_STATUS});

        // The station is looked up by the schedule's uri. If none is stored, playback falls back
        // to the bare uri instead of giving up.
        Station station = stations.selectOne("uri=?", new String[] {schedule.uri});

        StationStartParams.Builder playback = new StationStartParams.Builder()
                .setSource("schedule")
                .setDuration(schedule.getPlayDuration());
        if (station != null) {
            playback.setStation(station);
        } else {
            playback.setUri(schedule.uri);
        }

        // The player is started from the main thread, after the database work has finished off it.
        new Handler(Looper.getMainLooper())
                .post(() -> finishPlayback(context, playback, schedule, appContext, result));
    }

    private void finishPlayback(
            Context context,
            StationStartParams.Builder playback,
            SchedulerItem schedule,
            Context appContext,
            PendingResult result
    ) {

        ServiceUtil.startForeground(context, playback.build());

        // A null _id means there is no notification id to cancel and no stored schedule to
        // reschedule. That id matches the one the notifications were posted under.
        if (schedule._id != null) {

            NotificationManager notificationManager = (NotificationManager)
                    appContext.getSystemService(Application.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(schedule._id.intValue());
            }

            AlarmScheduler.reschedule(appContext, schedule);
        }

        // Closes the goAsync window that was opened in onReceive.
        result.finish();
    }
}
