package app.cover;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.helpers.SystemCompat;
import com.hv.galsarel.receivers.StartAlarmReceiver;
import com.hv.galsarel.receivers.schedule.StartScheduleReceiver;
import com.hv.galsarel.receivers.schedule.StartScheduleRemindReceiver;

import app.storage.AlarmItem;
import app.storage.AlarmsTable;
import app.storage.SchedulerItem;
import app.storage.SchedulersTable;

import java.util.Calendar;

/**
 * Arms and cancels alarms and reminders with the AlarmManager. An alarm fires StartAlarmReceiver
 * (request code: the alarm's _id); a reminder fires StartScheduleRemindReceiver remind_before
 * minutes ahead and StartScheduleReceiver at its start (request code: the schedule's _id).
 */
public class AlarmScheduler {

    private static final int FLAGS = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

    /**
     * The next time the alarm rings after now: the hour and minute of alarm.time, on the next day
     * its repeat days allow (any day for a one-shot alarm).
     */
    public static long computeNextTrigger(@NonNull AlarmItem alarm) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        if (alarm.time != null) {
            time.setTimeInMillis(alarm.time);
        }
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);

        String days = alarm.isRepeatingAlarm() ? alarm.getDaysFromMode() : null;
        boolean anyDay = days == null || days.indexOf('1') < 0;
        for (int i = 0; i < 8; i++) {
            if (next.after(now) && (anyDay || days.charAt(DateFormats.dayOfWeekIndex(next)) == '1')) {
                break;
            }
            next.add(Calendar.DATE, 1);
        }
        return next.getTimeInMillis();
    }

    /**
     * Arms an enabled alarm at its start_timestamp (computed when missing); cancels a disabled one.
     */
    public static void scheduleAlarm(@NonNull Context context, @NonNull AlarmItem alarm) {
        if (alarm._id == null) {
            return;
        }
        if (!alarm.isEnabled()) {
            cancel(context, alarmIntent(context, alarm._id));
            return;
        }
        if (alarm.start_timestamp == null || alarm.start_timestamp <= 0) {
            alarm.start_timestamp = computeNextTrigger(alarm);
        }
        Intent intent = new Intent(context, StartAlarmReceiver.class);
        alarm.saveToIntent(intent);
        set(context, null, alarm.start_timestamp, PendingIntent.getBroadcast(context, alarm._id.intValue(), intent, FLAGS));
    }

    /**
     * Arms the alarm at alarm.time itself (a snoozed alarm), leaving the stored row as it is.
     */
    public static void scheduleTimedAlarm(@NonNull Context context, @NonNull AlarmItem alarm) {
        if (alarm._id == null || alarm.time == null) {
            return;
        }
        Intent intent = new Intent(context, StartAlarmReceiver.class);
        alarm.saveToIntent(intent);
        set(context, null, alarm.time, PendingIntent.getBroadcast(context, alarm._id.intValue(), intent, FLAGS));
    }

    /**
     * Arms every enabled alarm again. A start_timestamp that has passed is moved to the next
     * trigger; start_timestamp_copy is left, so AlarmsTable.selectMissingAlarms reports it.
     */
    public static void setupAllAlarms(@NonNull Context context) {
        AlarmsTable table = new AlarmsTable();
        table.setContext(context);
        long now = System.currentTimeMillis();
        for (AlarmItem alarm : table.selectList(AlarmItem.FIELD_ALARMS_ENABLED + "=?", new String[]{"1"}, null)) {
            if (alarm.start_timestamp == null || alarm.start_timestamp < now) {
                alarm.start_timestamp = computeNextTrigger(alarm);
                table.update(alarm, new String[]{AlarmItem.FIELD_ALARMS_START_TIMESTAMP});
            }
            scheduleAlarm(context, alarm);
        }
    }

    public static void rescheduleAllAlarms(@NonNull Context context) {
        setupAllAlarms(context);
    }

    /**
     * Arms the reminder (remind_before minutes ahead, when set) and the start of one schedule that
     * is neither cancelled nor past.
     */
    public static void scheduleReminder(@NonNull Context context, @NonNull SchedulerItem schedule, @Nullable AlarmManager manager) {
        if (schedule._id == null || schedule.start == null || schedule.status != null && schedule.status == SchedulerItem.STATUS_CANCELED) {
            return;
        }
        long now = System.currentTimeMillis();
        int code = schedule._id.intValue();
        if (schedule.remind_before != null && schedule.remind_before > 0) {
            long remindAt = schedule.start - schedule.remind_before * 60000L;
            if (remindAt > now) {
                Intent remind = new Intent(context, StartScheduleRemindReceiver.class);
                schedule.saveToIntent(remind);
                set(context, manager, remindAt, PendingIntent.getBroadcast(context, code, remind, FLAGS));
            }
        }
        if (schedule.start > now) {
            Intent start = new Intent(context, StartScheduleReceiver.class);
            schedule.saveToIntent(start);
            set(context, manager, schedule.start, PendingIntent.getBroadcast(context, code, start, FLAGS));
        }
    }

    public static void cancelSchedule(@NonNull Context context, @NonNull SchedulerItem schedule) {
        if (schedule._id != null) {
            cancelAlarms(context, schedule._id);
        }
    }

    /**
     * Cancels both the reminder and the start of the schedule with this id.
     */
    public static void cancelAlarms(@NonNull Context context, long scheduleId) {
        cancel(context, PendingIntent.getBroadcast(context, (int) scheduleId, new Intent(context, StartScheduleRemindReceiver.class), FLAGS));
        cancel(context, PendingIntent.getBroadcast(context, (int) scheduleId, new Intent(context, StartScheduleReceiver.class), FLAGS));
    }

    /**
     * Arms every stored schedule that is not cancelled and has not started yet.
     */
    public static void setupAllScheduleAlarms(@NonNull Context context) {
        SchedulersTable table = new SchedulersTable();
        table.setContext(context);
        for (SchedulerItem schedule : table.selectList(SchedulerItem.FIELD_SCHEDULERS_STATUS + "<>? AND " + SchedulerItem.FIELD_SCHEDULERS_START + ">?",
                new String[]{Integer.toString(SchedulerItem.STATUS_CANCELED), Long.toString(System.currentTimeMillis())}, null)) {
            scheduleReminder(context, schedule, null);
        }
    }

    public static void rescheduleAllReminders(@NonNull Context context) {
        setupAllScheduleAlarms(context);
    }

    /**
     * A schedule that has started or was given up: its pending alarms are cancelled, and the other
     * schedules stay armed.
     */
    public static void reschedule(@NonNull Context context, @NonNull SchedulerItem schedule) {
        cancelSchedule(context, schedule);
    }

    private static PendingIntent alarmIntent(Context context, long alarmId) {
        return PendingIntent.getBroadcast(context, (int) alarmId, new Intent(context, StartAlarmReceiver.class), FLAGS);
    }

    private static void set(Context context, @Nullable AlarmManager manager, long triggerAt, PendingIntent operation) {
        if (manager == null) {
            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        if (manager == null) {
            return;
        }
        // Without the exact-alarm permission (API 31+) the alarm is set inexactly, as Android allows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !manager.canScheduleExactAlarms()) {
            manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, operation);
        } else {
            SystemCompat.setExactAlarm(manager, AlarmManager.RTC_WAKEUP, triggerAt, operation);
        }
    }

    private static void cancel(Context context, PendingIntent operation) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.cancel(operation);
        }
        operation.cancel();
    }
}
