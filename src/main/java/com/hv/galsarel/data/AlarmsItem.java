/*
 * Holds one alarm row: when it fires, how long it plays, which station, the volume settings and
 * the weekdays it repeats on. Its helpers read those fields with null-safe defaults. The weekday
 * mask repeat_days is read position by position, Monday first. getDaysFromMode lets the repeat
 * mode from AlarmsTable override the stored mask.
 */
package com.hv.galsarel.data;

import com.hv.galsarel.proto.data.DataFieldAnnotation;
import com.hv.galsarel.proto.data.ItemProto;

public class AlarmsItem extends ItemProto {

    public static final String FIELD_ALARMS_TIME = "time";
    public static final String FIELD_ALARMS_TIME_PLAY = "time_play";
    public static final String FIELD_ALARMS_REPEAT = "repeat";
    public static final String FIELD_ALARMS_REPEAT_DAYS = "repeat_days";
    public static final String FIELD_ALARMS_STATION_ID = "station_id";
    public static final String FIELD_ALARMS_STATION_NAME = "station_name";
    public static final String FIELD_ALARMS_PLAY_VOLUME = "play_volume";
    public static final String FIELD_ALARMS_PLAY_VOLUME_INCREMENT = "play_volume_increment";
    public static final String FIELD_ALARMS_KEEP_SCREEN_ON = "keep_screen_on";
    public static final String FIELD_ALARMS_ENABLED = "enabled";
    public static final String FIELD_ALARMS_DISPLAY_NAME = "display_name";

    @DataFieldAnnotation public Long time;
    @DataFieldAnnotation public Long time_play;

    @DataFieldAnnotation public Integer repeat;
    @DataFieldAnnotation(extra = "DEFAULT '0000000'")
    public String repeat_days = "0000000";

    @DataFieldAnnotation
    public Long station_id = 0L;
    @DataFieldAnnotation(isVirtualField = true)
    public String station_name;

    @DataFieldAnnotation public String display_name;

    @DataFieldAnnotation public Integer play_volume;
    @DataFieldAnnotation public Integer play_volume_increment;

    @DataFieldAnnotation(extra = "DEFAULT 1")
    public Integer enabled = 1;
    @DataFieldAnnotation(extra = "DEFAULT 1")
    public Integer keep_screen_on = 1;

    public boolean isEnabled() {
        // Only exactly 1 counts as enabled; null or any other value reads as off.
        return enabled != null && enabled == 1;
    }

    public boolean isKeepScreenOn() {
        return keep_screen_on != null && keep_screen_on == 1;
    }

    public long getPlayDuration() {
        // Falls back to 0 when no play time is stored.
        return time_play != null ? time_play : 0;
    }

    public String getSimpleRepeatDayNames() {
        String res = "";

        // A null mask, or one shorter than seven characters, adds no names and so ends as
        // "Disabled".
        if(repeat_days != null && repeat_days.length() >= 7) {
            if (repeat_days.charAt(0) == '1') {
                res += "Mon,";
            }
            if (repeat_days.charAt(1) == '1') {
                res += "Tue,";
            }
            if (repeat_days.charAt(2) == '1') {
                res += "Wed,";
            }
            if (repeat_days.charAt(3) == '1') {
                res += "Thu,";
            }
            if (repeat_days.charAt(4) == '1') {
                res += "Fri,";
            }
            if (repeat_days.charAt(5) == '1') {
                res += "Sat,";
            }
            if (repeat_days.charAt(6) == '1') {
                res += "Sun,";
            }
        }
        if(res.isEmpty()) {
            res = "Disabled";
        } else {
            // Drops the trailing comma, so "1111100" yields "Mon,Tue,Wed,Thu,Fri"; a mask of all
            // '0' leaves res empty and gives "Disabled" instead.
            res = res.substring(0, res.length() - 1);
        }
        return res;
    }

    public String getDaysFromMode() {
        // With repeat null the stored mask is returned as is; modes 1 to 3 give a fixed mask, and
        // any other mode falls back to repeat_days.
        return repeat != null ? AlarmsTable.RepeatModeToString(repeat, repeat_days) : repeat_days;
    }

}
