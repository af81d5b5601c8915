/*
 * Stores schedules in the schedulers table and keeps them in step with what ScheduleHelper sets
 * and cancels. Saving a repeating schedule expands it into one row per matching day. Each row is a
 * copy made by initFromScheduleItem, with the template's time of day on a new date. A single save
 * deletes the template row and inserts a fresh copy. Every write runs asynchronously, and
 * ScheduleHelper and the optional DoneCallback are called only from the provider's completion
 * callback.
 */
package com.hv.galsarel.data;

import android.content.ContentProviderResult;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.helpers.CalendarHelper;
import com.hv.galsarel.helpers.ScheduleHelper;
import com.hv.galsarel.proto.data.DataTableAnnotation;
import com.hv.galsarel.proto.data.InsertCallback;
import com.hv.galsarel.proto.data.TableProto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@DataTableAnnotation(name = "schedulers", itemClass = SchedulersItem.class)
public class SchedulersTable extends TableProto<SchedulersItem> {

    /**
     * NO_REPEAT makes saveScheduleSettings store a single row; any other value expands the
     * schedule by the days mask.
     */
    public static final int NO_REPEAT = 0;
    public static final int ALL_DAYS = 1;
    public static final int WORK_DAYS = 2;
    public static final int WEEKEND_DAYS = 3;
    public static final int CUSTOM_DAYS = 4;

    public interface CountCallback {
        void onCount(int count);
    }

    public interface DoneCallback {
        void onDone();
    }

    @Override
    public Uri getProviderUri() {
        return DataContentProvider.getContentUri(21);
    }

    public static int RepeatModeFromInt(int mode) {
        switch (mode) {
            case ALL_DAYS: return 1;
            case WORK_DAYS: return 2;
            case WEEKEND_DAYS: return 3;
            case CUSTOM_DAYS: return 4;
            default: return 0;
        }
    }

    public static String RepeatModeToString(int mode, String defaultValue) {
        String days = defaultValue;
        switch (mode) {
            case ALL_DAYS: days = "1111111"; break;
            case WORK_DAYS: days = "1111100"; break;
            case WEEKEND_DAYS: days = "0000011"; break;
        }
        return days;
    }

    public void deleteSingleSchedule(@NonNull final SchedulersItem rec, @Nullable final DoneCallback cb) {
        deleteAsync(rec, new OnDeleteCallback() {
            @Override
            public void onDelete(int res) {
                // Cancels the schedule once the delete completes, whatever row count came back.
                ScheduleHelper.cancelSchedule(getContext(), rec);
                if (cb != null) {
                    cb.onDone();
                }
            }
        });
    }

    public void saveSingleScheduleSetting(@NonNull final SchedulersItem rec, @Nullable final DoneCallback cb) {
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(new Date(rec.start));
        // The copy is built from rec before the delete, so it keeps rec's start date and time of
        // day.
        final SchedulersItem noRepeatItem = initFromScheduleItem(rec, dateCal);
        deleteAsync(rec, new OnDeleteCallback() {
            @Override
            public void onDelete(int res) {
                insertAsync(noRepeatItem, new InsertCallback() {
                    @Override
                    public void onInsert(long res) {
                        // Only a positive new id counts as success: the id is stored on the copy,
                        // rec's schedule is cancelled and the copy's schedule is set. Otherwise no
                        // scheduling calls happen, but cb still runs.
                        if(res > 0) {
                            noRepeatItem._id = res;
                            ScheduleHelper.cancelSchedule(getContext(), rec);
                            ScheduleHelper.setSchedule(getContext(), noRepeatItem, null);
                        }
                        if (cb != null) {
                            cb.onDone();
                        }
                    }
                });

            }
        });
    }

    public void saveScheduleSettings(@NonNull final SchedulersItem rec, int repeat, @NonNull String days, int rc, @Nullable final DoneCallback cb) {
        ArrayList<Object> itemsToInsert = new ArrayList<>();

        if (repeat == NO_REPEAT) {
            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(new Date(rec.start));
            SchedulersItem noRepeatItem = initFromScheduleItem(rec, dateCal);
            itemsToInsert.add(noRepeatItem);
        } else {
            // Needs a positive count and at least one '1' in days; otherwise no rows are added, an
            // empty batch is still passed on, and the refresh and cb run anyway. The loop ends
            // only once rc rows are collected.
            if (rc > 0 && days.indexOf('1') >= 0) {

                Calendar startCal = Calendar.getInstance();
                startCal.setTime(new Date(rec.start));

                // Walk day by day, adding an entry on each day enabled in the days mask
                while (itemsToInsert.size() < rc) {
                    // Days that do not match only advance the calendar. For example, rc 3 with a
                    // mask that enables one weekday yields that weekday in three consecutive
                    // weeks, starting with rec's own date if it matches.
                    int dayIdx = CalendarHelper.getDayIndex(startCal);
                    if (days.charAt(dayIdx) == '1') {
                        SchedulersItem newItem = initFromScheduleItem(rec, startCal);
                        itemsToInsert.add(newItem);
                    }
                    startCal.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        batchInsertAsync(itemsToInsert, new OnBatchInsert() {
            @Override
            public void onBatchInsert(ContentProviderResult[] results) {
                // Once the batch is written, ScheduleHelper rebuilds the pending schedules, then
                // cb runs and observers of a second provider URI are notified.
                ScheduleHelper.refreshSchedules(getContext());
                if (cb != null) {
                    cb.onDone();
                }
                getContext().getContentResolver().notifyChange(DataContentProvider.getContentUri(22), null);
            }
        });
    }

    public SchedulersItem initFromScheduleItem(SchedulersItem rec, Calendar calDate) {
        // Copies station, reminder, auto-play and name from rec onto calDate's day at rec's hour
        // and minute; status stays STATUS_NEW, and _id and real_id stay unset. rec.start must be
        // non-null, since new Date unboxes it.
        SchedulersItem res = new SchedulersItem();
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(new Date(rec.start));
        // Cloning keeps the hour and minute changes off the caller's calendar.
        Calendar cal = (Calendar) calDate.clone();
        cal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE));
        res.station_id = rec.station_id;
        res.station_name = rec.station_name;
        res.remind_before = rec.remind_before;
        res.auto_play = rec.auto_play;
        res.start = cal.getTimeInMillis();
        if (rec.stop != null) {
            // Keeps the original length: start 07:30 and stop 08:15 on rec give a copy that ends
            // 45 minutes after its own start.
            res.stop = res.start + (rec.stop - rec.start);
        }
        res.display_name = rec.display_name;
        return res;
    }

    public void getCountAllAsync(final CountCallback callback) {
        // Counts rows with an _id above 0 and reports 0 when the cursor is null or empty.
        selectCountAsync("COUNT(*) AS CountAll", "_id > 0", null, null, new OnSelectResultCursor() {
            @Override
            public void onResult(Cursor res) {
                int resInt = 0;
                if (res != null) {
                    if (res.moveToFirst() && res.getCount() > 0) {
                        resInt = res.getInt(0);
                        res.close();
                    }
                }
                if (callback != null) {
                    callback.onCount(resInt);
                }
            }
        });
    }

}
