/*
 * Receives the Give Up action from the notifications built by StartScheduleReceiver and
 * StartScheduleRemindReceiver. The skip_update_status flag on the incoming intent decides whether
 * the cancel is stored or only the next alarm is set.
 */
package com.hv.galsarel.receivers.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.ContentTable;

import app.storage.SchedulerItem;
import app.storage.SchedulersTable;

import app.cover.AlarmScheduler;

/**
 * Handles Give Up: it always reschedules the schedule's alarm, then stores STATUS_CANCELED unless
 * skip_update_status is true.
 */
public class GiveUpScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast with no intent carries no schedule, so nothing is rescheduled or stored.
        if (intent == null) {
            return;
        }

        // The schedule is rebuilt from the extras that saveToIntent wrote. If nothing can be
        // decoded, the broadcast is ignored.
        SchedulerItem schedule = BaseEntry.fromIntent(intent, SchedulerItem.class);
        if (schedule != null) {
            AlarmScheduler.reschedule(context, schedule);

            if (!intent.getBooleanExtra("skip_update_status", false)) {
                ContentTable<SchedulerItem> schedules = new SchedulersTable();
                schedules.setContext(context);

                schedule.status = SchedulerItem.STATUS_CANCELED;
                // Only the status column is named, so the update writes just that field from the
                // intent's copy of the schedule.
                schedules.update(schedule, new String[] {SchedulerItem.FIELD_SCHEDULERS_STATUS});
            }
        }
    }
}
