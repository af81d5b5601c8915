/*
 * Manages reminder rows in the schedulers table and keeps AlarmScheduler in step with them. The
 * save methods here never update a row in place. saveSingleScheduleSetting deletes the old row and
 * inserts a copy, while saveScheduleSettings expands one template into dated copies and inserts
 * them as a batch. Both build copies through initFromScheduleItem, which moves the template's time
 * of day and duration onto a chosen date. After each write, alarms are cancelled, scheduled or
 * rescheduled, and then the caller's SaveCallback runs.
 */
package app.storage;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.data.Table;

import app.cover.AlarmScheduler;
import app.cover.DateFormats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@Table(name = "schedulers", itemClass = SchedulerItem.class)
public class SchedulersTable extends ContentTable<SchedulerItem> {

    /**
     * Same codes as AlarmsTable; saveScheduleSettings only tells NO_REPEAT apart from the rest and
     * uses the day mask for every repeating mode.
     */
    public static final int NO_REPEAT = 0;
    public static final int ALL_DAYS = 1;
    public static final int WORK_DAYS = 2;
    public static final int WEEKEND_DAYS = 3;
    public static final int CUSTOM_DAYS = 4;

    @Override
    public Uri getProviderUri() {
        return DataContentProvider.getContentUri(DataContentProvider.SCHEDULERS);
    }

    /**
     * Unknown codes fold to NO_REPEAT.
     */
    public static int RepeatModeFromInt(int repeat) {
        switch (repeat) {
            case ALL_DAYS: return ALL_DAYS;
            case WORK_DAYS: return WORK_DAYS;
            case WEEKEND_DAYS: return WEEKEND_DAYS;
            case CUSTOM_DAYS: return CUSTOM_DAYS;
            default: break;
        }
        return NO_REPEAT;
    }

    /**
     * Preset modes give a fixed Monday-first mask; all other codes return custom.
     */
    public static String RepeatModeToString(int repeat, String custom) {
        switch (repeat) {
            case ALL_DAYS: return "1111111";
            case WORK_DAYS: return "1111100";
            case WEEKEND_DAYS: return "0000011";
            case CUSTOM_DAYS: return custom;
            default: break;
        }
        return custom;
    }

    /**
     * Unlike the alarm version, this closes the cursor whenever it is non-null, even if it is
     * empty.
     */
    public void getCountAllAsync(final CountCallback callback) {
        selectCountAsync(null, null, null, null, cursor -> {
            int count = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getCount();
                }
                cursor.close();
            }
            if (callback != null) {
                callback.onResult(count);
            }
        });
    }

    /**
     * The alarm is cancelled only after the delete completes, using the item as passed in; the
     * callback runs whatever the delete result.
     */
    public void deleteSingleSchedule(@NonNull final SchedulerItem schedulerItem, @Nullable final SaveCallback callback) {
        deleteAsync(schedulerItem, result -> {
            AlarmScheduler.cancelSchedule(getContext(), schedulerItem);

            if (callback != null) {
                callback.onSave();
            }
        });
    }

    /**
     * schedulerItem.start must be non-null, since it is unboxed here. The copy keeps the same
     * date, hour and minute. The old row is deleted before the copy is inserted.
     */
    public void saveSingleScheduleSetting(@NonNull final SchedulerItem schedulerItem, @Nullable final SaveCallback callback) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(schedulerItem.start));

        final SchedulerItem newItem = initFromScheduleItem(schedulerItem, calendar);

        deleteAsync(schedulerItem, result -> insertAsync(newItem, insertedId -> {
            long stId = insertedId;
            if (stId > 0) {
                // Gives the copy its stored id before it is handed to AlarmScheduler; with a
                // non-positive id nothing is cancelled or scheduled, but the callback still runs.
                newItem._id = stId;

                AlarmScheduler.cancelSchedule(getContext(), schedulerItem);
                AlarmScheduler.scheduleReminder(getContext(), newItem, null);
            }

            if (callback != null) {
                callback.onSave();
            }
        }));
    }

    /**
     * Builds the rows to insert: one copy for NO_REPEAT, or, for repeating modes, exactly
     * minimumCount copies on successive matching days, starting with the start date itself. A
     * repeating mode with minimumCount 0 or less inserts an empty batch. The template row is not
     * deleted here.
     */
    public void saveScheduleSettings(@NonNull final SchedulerItem schedulerItem, int repeat, @NonNull String daysString, int minimumCount, @Nullable final SaveCallback callback) {
        ArrayList<SchedulerItem> items = new ArrayList<>();

        if (repeat == NO_REPEAT) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(schedulerItem.start));
            items.add(initFromScheduleItem(schedulerItem, calendar));

        } else if (minimumCount > 0) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(schedulerItem.start));
            // Steps one day at a time and keeps only days whose mask position holds '1'.
            while (items.size() < minimumCount) {

                if (daysString.charAt(DateFormats.dayOfWeekIndex(calendar)) == '1') {
                    items.add(initFromScheduleItem(schedulerItem, calendar));
                }

                calendar.add(Calendar.DATE, 1);
            }
        }

        batchInsertAsync(items, result -> {
            // After the batch insert, all reminders are rescheduled and the callback runs; then
            // observers of the schedulers list URI are notified.
            AlarmScheduler.rescheduleAllReminders(getContext());

            if (callback != null) {
                callback.onSave();
            }

            getContext().getContentResolver().notifyChange(DataContentProvider.getContentUri(DataContentProvider.SCHEDULERS_LIST), null);
        });
    }

    /**
     * Copies the template onto day's date at the template's hour and minute; seconds and
     * milliseconds come from day, e.g. a 20:30 template and a day at 09:15:42 give 20:30:42.
     * status, real_id and station_logo are not copied, so the copy starts as STATUS_NEW.
     */
    public SchedulerItem initFromScheduleItem(SchedulerItem schedulerItem, Calendar day) {
        SchedulerItem result = new SchedulerItem();
        Calendar old = Calendar.getInstance();
        old.setTime(new Date(schedulerItem.start));
        Calendar result_cal = (Calendar) day.clone();
        result_cal.set(Calendar.HOUR_OF_DAY, old.get(Calendar.HOUR_OF_DAY));
        result_cal.set(Calendar.MINUTE, old.get(Calendar.MINUTE));

        result.station_name = schedulerItem.station_name;
        result.station_name_local = schedulerItem.station_name_local;
        result.station_logo_local = schedulerItem.station_logo_local;
        result.remind_before = schedulerItem.remind_before;
        result.auto_play = schedulerItem.auto_play;
        result.uri = schedulerItem.uri;
        result.start = result_cal.getTimeInMillis();

        // Choose new end in order to keep the program duration in tact
        if (schedulerItem.stop != null) {
            // e.g. a 90-minute program gets stop 5,400,000 ms after the new start; a null stop
            // leaves the copy without one.
            result.stop = result.start + (schedulerItem.stop - schedulerItem.start);
        }

        result.display_name = schedulerItem.display_name;

        return result;
    }

    public interface SaveCallback {
        void onSave();
    }

    public interface CountCallback {
        void onResult(int count);
    }

}
