/*
 * One scheduled playback of a station. start and stop are epoch milliseconds, as SchedulersTable
 * builds them through Date, and status marks the entry as new, shown or canceled. Helpers read the
 * nullable fields with safe defaults, and rewriteRealId lets real_id replace _id.
 */
package com.hv.galsarel.data;

import com.hv.galsarel.proto.data.DataFieldAnnotation;
import com.hv.galsarel.proto.data.ItemProto;

public class SchedulersItem extends ItemProto {

    public static final String FIELD_SCHEDULERS_STATION_ID = "station_id";
    public static final String FIELD_SCHEDULERS_STATION_NAME = "station_name";
    public static final String FIELD_SCHEDULERS_STATION_LOGO = "station_logo";
    public static final String FIELD_SCHEDULERS_START = "start";
    public static final String FIELD_SCHEDULERS_STOP = "stop";
    public static final String FIELD_SCHEDULERS_REMIND_BEFORE = "remind_before";
    public static final String FIELD_SCHEDULERS_AUTO_PLAY = "auto_play";
    public static final String FIELD_SCHEDULERS_STATUS = "status";
    public static final String FIELD_SCHEDULERS_DISPLAY_NAME = "display_name";
    public static final String FIELD_SCHEDULERS_IS_SECTION = "isSection";
    public static final String FIELD_SCHEDULERS_REAL_ID = "real_id";

    /**
     * Values for status; a new item starts at STATUS_NEW, which matches the column default of 0.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_SHOWED = 1;
    public static final int STATUS_CANCELED = 2;

    @DataFieldAnnotation public Long station_id;
    @DataFieldAnnotation(isVirtualField = true) public String station_name;
    @DataFieldAnnotation(isVirtualField = true) public String station_logo;
    @DataFieldAnnotation public Long start;
    @DataFieldAnnotation public Long stop;
    @DataFieldAnnotation public Long remind_before;
    @DataFieldAnnotation(extra = "DEFAULT 0")
    public Integer auto_play = 0;
    @DataFieldAnnotation(extra = "DEFAULT 0")
    public Integer status = STATUS_NEW;
    @DataFieldAnnotation
    public String display_name;

    @DataFieldAnnotation(isVirtualField = true) public Integer isSection = 0;
    @DataFieldAnnotation public Long real_id;

    public boolean hasDisplayName() {
        // False for null and for the empty string.
        return display_name != null && display_name.length() > 0;
    }

    public boolean isAutoPlay() {
        // Any non-zero value means auto-play; null means off.
        return auto_play != null && auto_play != 0;
    }

    public long getPlayDuration() {
        // Length of the window in milliseconds, for example 1,800,000 for a start of 09:00 and a
        // stop of 09:30; 0 when either end is missing.
        return (start != null && stop != null) ? stop - start : 0;
    }

    public void rewriteRealId() {
        // real_id replaces _id only when it is set, and it is cleared afterwards.
        if(real_id != null) {
            _id = real_id;
            real_id = null;
        }
    }

}
