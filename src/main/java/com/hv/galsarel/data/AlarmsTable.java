/*
 * Gives the alarms table its provider URI. It adds helpers that update an alarm by its local id,
 * turn repeat modes into weekday masks and count rows with a background query that reports through
 * a callback.
 */
package com.hv.galsarel.data;

import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.data.DataTableAnnotation;
import com.hv.galsarel.proto.data.TableProto;
import com.hv.galsarel.proto.data.UpdateCallback;

@DataTableAnnotation(name = "alarms", itemClass = AlarmsItem.class)
public class AlarmsTable extends TableProto<AlarmsItem> {

    /**
     * Repeat modes stored in AlarmsItem.repeat; RepeatModeToString turns the first three into
     * fixed masks.
     */
    public static final int NO_REPEAT = 0;
    public static final int ALL_DAYS = 1;
    public static final int WORK_DAYS = 2;
    public static final int WEEKEND_DAYS = 3;
    public static final int CUSTOM_DAYS = 4;

    public interface CountCallback {
        void onCount(int count);
    }

    @Override
    public Uri getProviderUri() {
        return DataContentProvider.getContentUri(9);
    }


    public void updateAlarmAsync(@NonNull AlarmsItem item, @Nullable UpdateCallback cb) {
        // An item without a local id is skipped, so neither the update nor the callback happens.
        if (item._id != null) {
            this.updateByLocalIdAsync(item, null, cb);
        }
    }

    public void updateAlarmAsync(@NonNull AlarmsItem item, String[] updateFields, @Nullable UpdateCallback cb) {
        if (item._id != null) {
            // updateFields narrows which columns are written; the overload without it passes null.
            this.updateByLocalIdAsync(item, updateFields, cb);
        }
    }

    public static int RepeatModeFromInt(int mode) {
        // Returns the mode unchanged for 1 to 4 and maps anything else to NO_REPEAT.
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
        // WORK_DAYS gives "1111100", Monday to Friday in the mask order; NO_REPEAT, CUSTOM_DAYS
        // and unknown modes keep defaultValue.
        switch (mode) {
            case ALL_DAYS: days = "1111111"; break;
            case WORK_DAYS: days = "1111100"; break;
            case WEEKEND_DAYS: days = "0000011"; break;
        }
        return days;
    }

    public void getCountAllAsync(final CountCallback callback) {
        // Counts rows with a positive _id; the callback gets 0 when the cursor is null or has no
        // row.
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
