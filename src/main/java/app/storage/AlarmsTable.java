/*
 * Gives access to the alarms table through the content provider URI and wraps the base-table
 * helpers in alarm operations. Each alarm keeps two timestamps: start_timestamp is the next
 * trigger, and start_timestamp_copy is set equal to it whenever timestamps are computed or
 * settled. selectMissingAlarms reports enabled rows where the two differ, and cleanUpMissingAlarms
 * settles such a list. The async methods work on a background executor and post their callbacks to
 * the main looper.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.data.Table;
import com.hv.galsarel.proto.data.UpdateListener;

import app.cover.AlarmScheduler;
import app.cover.ThreadUtils;

import java.util.ArrayList;
import java.util.Iterator;

@Table(name = "alarms", itemClass = AlarmItem.class)
public class AlarmsTable extends ContentTable<AlarmItem> {

    /**
     * Repeat mode codes stored in the repeat column; SchedulersTable defines the same values.
     */
    public static final int NO_REPEAT = 0;
    public static final int ALL_DAYS = 1;
    public static final int WORK_DAYS = 2;
    public static final int WEEKEND_DAYS = 3;
    public static final int CUSTOM_DAYS = 4;

    @Override
    public Uri getProviderUri() {
        return DataContentProvider.getContentUri(DataContentProvider.ALARMS);
    }

    /**
     * The four repeating modes pass through unchanged; any other value, negatives included,
     * becomes NO_REPEAT.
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
     * Maps a mode to a seven-character, Monday-first day mask. "0000011" sets only the last two
     * positions, which AlarmItem reads as Sat and Sun. CUSTOM_DAYS, NO_REPEAT and unknown codes
     * return the caller's mask unchanged, and that mask may be null.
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
     * Writes the item through the base local-id update. An item without an _id is skipped, and the
     * listener is not called in that case.
     */
    public void updateAlarmAsync(@NonNull AlarmItem item, @Nullable UpdateListener listener) {
        if (item._id != null) {
            updateByLocalIdAsync(item, null, listener);
        }
    }

    /**
     * Updates only the named columns of an existing row. All ContentValues are built first and
     * then pruned to the keys listed in updateFields, so a listed name the item does not produce
     * is silently ignored.
     */
    public void updateAlarmAsync(@NonNull final AlarmItem alarmItem, final String[] updateFields, @Nullable final UpdateListener listener) {
        if (alarmItem._id != null) {
            runOnExecutor(() -> {
                ContentValues values = alarmItem.toContentValues(true, true);
                Iterator<String> entryIterator = values.keySet().iterator();
                while (entryIterator.hasNext()) {
                    String key = entryIterator.next();
                    boolean remove = true;
                    for (String field : updateFields) {
                        if (key.equals(field)) {
                            remove = false;
                            break;
                        }
                    }

                    if (remove) {
                        entryIterator.remove();
                    }
                }

                // rows is the count updateRaw returns; it reaches the listener on the main thread.
                final int rows = updateRaw(values, "_id=?", new String[]{Long.toString(alarmItem._id)}, false);

                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(() -> listener.onUpdate(rows));
                }
            });

        } else {
            // Nothing is written without an _id, yet the listener still hears 0 rows, so a caller
            // waiting on it gets an answer.
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onUpdate(0));
            }
        }
    }

    /**
     * Settles alarms on a background thread. One-shot alarms are disabled and their timestamps
     * zeroed. Repeating ones get start_timestamp_copy set to start_timestamp, so the two match and
     * selectMissingAlarms no longer returns them.
     */
    public void cleanUpMissingAlarms(@NonNull final ArrayList<AlarmItem> list) {
        ThreadUtils.executeInBackground(() -> {
            for (AlarmItem item : list) {
                if (item.getRepeat() == NO_REPEAT) {
                    updateAlarmToDisabledState(item);
                } else {
                    item.start_timestamp_copy = item.start_timestamp;
                    update(item, new String[]{AlarmItem.FIELD_ALARMS_START_TIMESTAMP_COPY});
                }
            }
        });
    }

    /**
     * With enabled at 0 the row matches neither query in selectMissingAlarms; only these three
     * columns are written.
     */
    public void updateAlarmToDisabledState(AlarmItem alarmItem) {
        alarmItem.enabled = 0;
        alarmItem.start_timestamp = 0L;
        alarmItem.start_timestamp_copy = 0L;

        update(alarmItem, new String[]{
                AlarmItem.FIELD_ALARMS_ENABLED,
                AlarmItem.FIELD_ALARMS_START_TIMESTAMP,
                AlarmItem.FIELD_ALARMS_START_TIMESTAMP_COPY});
    }

    public void updateAlarmTimestamps(AlarmItem alarmItem) {
        // Both timestamps get the same next trigger, so the row does not count as outdated.
        long nextTimestamp = AlarmScheduler.computeNextTrigger(alarmItem);

        alarmItem.start_timestamp = nextTimestamp;
        alarmItem.start_timestamp_copy = nextTimestamp;

        update(alarmItem, new String[]{
                AlarmItem.FIELD_ALARMS_START_TIMESTAMP,
                AlarmItem.FIELD_ALARMS_START_TIMESTAMP_COPY});
    }

    /**
     * Counts rows asynchronously; a null cursor, or one with no first row, gives 0. The callback
     * may be null.
     */
    public void getCountAllAsync(final AlarmCountCallback callback) {
        selectCountAsync(null, null, null, null, cursor -> {
            int count = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getCount();
                    cursor.close();
                }
            }
            if (callback != null) {
                callback.onResult(count);
            }
        });
    }

    public void selectMissingAlarms(@Nullable final AlarmsCheckCallback callback) {
        runOnExecutor(() -> {

            boolean hasOutdatedAlarms = false;
            Cursor outdatedCursor = null;
            try {
                // First check: if any enabled alarm has a start_timestamp already in the past,
                // every alarm is rescheduled through AlarmScheduler. A query error is swallowed
                // and treated as no outdated alarms.
                outdatedCursor = rawQuery(
                        null,
                        AlarmItem.FIELD_ALARMS_ENABLED + "=1 AND " + AlarmItem.FIELD_ALARMS_START_TIMESTAMP + "<?",
                        new String[] {System.currentTimeMillis() + ""},
                        null);
                if (outdatedCursor != null) {
                    if (outdatedCursor.moveToFirst() && outdatedCursor.getCount() > 0) {
                        hasOutdatedAlarms = true;
                    }
                    outdatedCursor.close();
                }
            } catch (Exception ignore) {}
            if (hasOutdatedAlarms) {
                AlarmScheduler.rescheduleAllAlarms(getContext());
            }

            final ArrayList<AlarmItem> outdatedAlarms = new ArrayList<>();
            try {
                // Second check, run after any rescheduling above: collects enabled alarms whose
                // two timestamps differ. Rows that fail to map are skipped; on an error the list
                // keeps whatever was read so far.
                outdatedCursor = rawQuery(
                        null,
                        AlarmItem.FIELD_ALARMS_ENABLED + "=1 AND " + AlarmItem.FIELD_ALARMS_START_TIMESTAMP + "<>" + AlarmItem.FIELD_ALARMS_START_TIMESTAMP_COPY,
                        null,
                        null);
                if (outdatedCursor != null) {
                    if (outdatedCursor.moveToFirst()) {
                        do {
                            AlarmItem alarmItem = BaseEntry.fromCursor(outdatedCursor, AlarmItem.class);
                            if (alarmItem != null) {
                                outdatedAlarms.add(alarmItem);
                            }
                        } while (outdatedCursor.moveToNext());
                    }
                    outdatedCursor.close();
                }
            } catch (Exception ignore) {}

            if (callback != null) {
                // Delivered on the main thread; the list is never null but may be empty.
                new Handler(Looper.getMainLooper()).post(() -> callback.onAlarmsCheck(outdatedAlarms));
            }
        });
    }

    public interface AlarmCountCallback {
        void onResult(int count);
    }

    public interface AlarmsCheckCallback {
        void onAlarmsCheck(@NonNull ArrayList<AlarmItem> outdatedAlarms);
    }

}
