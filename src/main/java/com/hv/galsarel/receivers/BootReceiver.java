/*
 * Sets up all alarms and then all schedule alarms whenever a broadcast arrives, on a background
 * thread, logging how long each step takes. Any intent, including a null one, triggers the work;
 * the action is only logged.
 */
package com.hv.galsarel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.bugsnag.android.Severity;

import app.cover.AlarmScheduler;

import logging2.Logger;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final long startTime = SystemClock.elapsedRealtime();
        final String action = intent != null ? intent.getAction() : "NULL intent";
        Logger.log("BootReceiver: action=" + action);
        // goAsync keeps the broadcast alive after onReceive returns; the finish call at the end of
        // the thread releases it.
        final PendingResult pendingResult = goAsync();
        new Thread() {
            @Override
            public void run() {
                Logger.log("BootReceiver: Start alarms setup async");
                long stepStartTime = SystemClock.elapsedRealtime();
                AlarmScheduler.setupAllAlarms(context);
                Logger.log("BootReceiver: setupAllAlarms time is " + (SystemClock.elapsedRealtime() - stepStartTime) + "ms");

                stepStartTime = SystemClock.elapsedRealtime();
                AlarmScheduler.setupAllScheduleAlarms(context);
                Logger.log("BootReceiver: setupAllScheduleAlarms time is " + (SystemClock.elapsedRealtime() - stepStartTime) + "ms");

                long execTime = SystemClock.elapsedRealtime() - startTime;
                Logger.log("BootReceiver: Execution time is " + execTime + "ms");
                // A run over 10000 ms, counted from when onReceive began, is reported as an
                // INFO-severity error rather than thrown.
                if (execTime > 10000) {
                    Logger.logError(new RuntimeException("BootReceiver exec time is longer than 10s"), Severity.INFO);
                }
                pendingResult.finish();
            }
        }.start();
    }
}
