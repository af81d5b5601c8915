/*
 * Holds one alarm row for the alarms table, with annotated fields describing its columns to the
 * BaseEntry mapping. The FIELD_ constants repeat those column names as strings so AlarmsTable can
 * name columns in partial updates and queries. Helper methods turn nullable boxed columns into
 * plain values: a null enabled or keep_screen_on counts as off, a null time_play as zero, and a
 * null repeat as no repeat. repeat_days is a day mask read by position, Monday at index 0.
 */
package app.storage;

import androidx.annotation.NonNull;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.Column;
import com.hv.galsarel.proto.data.Indexed;

import app.cover.DateFormats;

public class AlarmItem extends BaseEntry {

    /**
     * Each constant matches the name of a field below; AlarmsTable passes them as the field list
     * when it writes only some columns.
     */
    public static final String FIELD_ALARMS_URI = "uri";
    public static final String FIELD_ALARMS_START_TIMESTAMP = "start_timestamp";
    public static final String FIELD_ALARMS_START_TIMESTAMP_COPY = "start_timestamp_copy";
    public static final String FIELD_ALARMS_TIME = "time";
    public static final String FIELD_ALARMS_TIME_PLAY = "time_play";
    public static final String FIELD_ALARMS_PLAY_VOLUME = "play_volume";
    public static final String FIELD_ALARMS_PLAY_VOLUME_INCREMENT = "play_volume_increment";
    public static final String FIELD_ALARMS_REPEAT = "repeat";
    public static final String FIELD_ALARMS_REPEAT_DAYS = "repeat_days";
    public static final String FIELD_ALARMS_ENABLED = "enabled";
    public static final String FIELD_ALARMS_KEEP_SCREEN_ON = "keep_screen_on";
    public static final String FIELD_ALARMS_STATION_NAME_LOCAL = "station_name_local";
    public static final String FIELD_ALARMS_STATION_NAME = "station_name";
    public static final String FIELD_ALARMS_STATION_LOGO = "station_logo";
    public static final String FIELD_ALARMS_STATION_COLOR_TITLE = "station_color_title";
    public static final String FIELD_ALARMS_STATION_COLOR_BACKGROUND = "station_color_background";
    public static final String FIELD_ALARMS_DISPLAY_NAME = "display_name";

    @Column
    @Indexed
    public String uri;

    @Column
    public Long start_timestamp;

    @Column
    public Long start_timestamp_copy;

    @Column
    public Long time;

    @Column
    public Long time_play;

    @Column
    public Integer play_volume;

    @Column
    public Integer play_volume_increment;

    @Column
    public Integer repeat;

    /**
     * One '1' or '0' per weekday starting with Monday; the Java initializer matches the column
     * DEFAULT, so new objects and rows inserted without this column agree.
     */
    @Column(extra = "DEFAULT '0000000'")
    public String repeat_days = "0000000";

    /**
     * Stored as 1 or 0 rather than a boolean; isEnabled treats only exactly 1 as enabled.
     */
    @Column(extra = "DEFAULT 1")
    public Integer enabled = 1;

    @Column(extra = "DEFAULT 1")
    public Integer keep_screen_on = 1;

    @Column
    public String station_name_local;

    @Column(isVirtualField = true)
    public Integer no_notify;

    @Column(isVirtualField = true)
    public String station_name;

    @Column(isVirtualField = true)
    public String station_logo;

    @Column(isVirtualField = true)
    public String station_color_title;

    @Column(isVirtualField = true)
    public String station_color_background;

    @Column
    public String display_name;

    @Column(skipFiledCreation = true)
    public Long station_id;

    /**
     * Uses the normalized mode, so an unknown stored code counts as non-repeating.
     */
    public boolean isRepeatingAlarm() {
        return getRepeat() != AlarmsTable.NO_REPEAT;
    }

    public int getRepeat() {
        // RepeatModeFromInt folds unknown codes, e.g. 7, to NO_REPEAT; a null column gives
        // NO_REPEAT too.
        return repeat != null ? AlarmsTable.RepeatModeFromInt(repeat) : AlarmsTable.NO_REPEAT;
    }

    /**
     * Builds a comma-separated list of short day names from the mask, e.g. "1010000" gives
     * "Mon,Wed". A null mask, or one with no '1' in its first seven positions, yields "Disabled".
     */
    public String getSimpleRepeatDayNames() {
        String days = "Disabled";

        if (repeat_days != null) {
            days = "";

            if (repeat_days.charAt(0) == '1') {
                days += "Mon" + ",";
            }

            if (repeat_days.charAt(1) == '1') {
                days += "Tue" + ",";
            }

            if (repeat_days.charAt(2) == '1') {
                days += "Wed" + ",";
            }

            if (repeat_days.charAt(3) == '1') {
                days += "Thu" + ",";
            }

            if (repeat_days.charAt(4) == '1') {
                days += "Fri" + ",";
            }

            if (repeat_days.charAt(5) == '1') {
                days += "Sat" + ",";
            }

            if (repeat_days.charAt(6) == '1') {
                days += "Sun" + ",";
            }

            if (days.isEmpty()) {
                days = "Disabled";
            } else {
                // Drops the trailing comma left after the last appended day.
                days = days.substring(0, days.length() - 1);
            }
        }

        return days;
    }

    public String getDaysFromMode() {
        // For the preset modes the fixed mask wins over the stored repeat_days; for CUSTOM_DAYS,
        // unknown codes or a null repeat the stored mask is returned as is.
        return repeat != null ? AlarmsTable.RepeatModeToString(repeat, repeat_days) : repeat_days;
    }

    public boolean isKeepScreenOn() {
        return keep_screen_on != null && keep_screen_on == 1;
    }

    public boolean isEnabled() {
        return enabled != null && enabled == 1;
    }

    public long getPlayDuration() {
        return time_play != null ? time_play : 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Appends readable forms of both timestamps to the base text, leaving out any that are
        // null.
        String s = super.toString();
        if (start_timestamp != null) {
            s += ", start_timestamp-formated=" + DateFormats.formatDateTime(start_timestamp);
        }
        if (start_timestamp_copy != null) {
            s += ", start_timestamp_copy-formated=" + DateFormats.formatDateTime(start_timestamp_copy);
        }
        return s;
    }
}
