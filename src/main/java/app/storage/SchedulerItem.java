/*
 * Holds one scheduled program reminder: the station uri, the program's start and stop in epoch
 * milliseconds, the auto-play flag and a status of new, showed or canceled. real_id carries an id
 * that rewriteRealId moves into _id.
 */
package app.storage;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.Column;
import com.hv.galsarel.proto.data.Indexed;

public class SchedulerItem extends BaseEntry {

    public static final String FIELD_SCHEDULERS_URI = "uri";
    public static final String FIELD_SCHEDULERS_START = "start";
    public static final String FIELD_SCHEDULERS_STOP = "stop";
    public static final String FIELD_SCHEDULERS_STATION_NAME_LOCAL = "station_name_local";
    public static final String FIELD_SCHEDULERS_STATION_NAME = "station_name";
    public static final String FIELD_SCHEDULERS_STATION_LOGO_LOCAL = "station_logo_local";
    public static final String FIELD_SCHEDULERS_STATION_LOGO = "station_logo";
    public static final String FIELD_SCHEDULERS_REMIND_BEFORE = "remind_before";
    public static final String FIELD_SCHEDULERS_AUTO_PLAY = "auto_play";
    public static final String FIELD_SCHEDULERS_REAL_ID = "real_id";
    public static final String FIELD_SCHEDULERS_DISPLAY_NAME = "display_name";
    public static final String FIELD_SCHEDULERS_STATUS = "status";
    public static final String FIELD_SCHEDULERS_IS_SECTION = "isSection";

    /**
     * Codes stored in the status column; new rows default to STATUS_NEW.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_SHOWED = 1;
    public static final int STATUS_CANCELED = 2;

    @Column
    @Indexed
    public String uri;

    @Column
    public Long start;

    @Column
    public Long stop;

    @Column
    public String station_name_local;

    @Column(isVirtualField = true)
    public String station_name;

    @Column
    public String station_logo_local;

    @Column(isVirtualField = true)
    public String station_logo;

    @Column
    public Long remind_before;

    @Column(extra = "DEFAULT 0")
    public Integer auto_play = 0;

    @Column
    public Long real_id;

    @Column
    public String display_name;

    @Column(extra = "DEFAULT 0")
    public Integer status = 0;

    @Column(isVirtualField = true)
    public Integer isSection = 0;

    @Column(skipFiledCreation = true)
    public Long station_id;

    public boolean isAutoPlay() {
        // Any non-zero value, not only 1, counts as auto-play, unlike the flags in AlarmItem,
        // which need exactly 1.
        return auto_play != null && auto_play != 0;
    }

    /**
     * Milliseconds between start and stop, e.g. 3,600,000 for an hour-long program; 0 if either
     * bound is null.
     */
    public long getPlayDuration() {
        if (start != null && stop != null) {
            return stop - start;
        } else {
            return 0;
        }
    }

    public boolean hasDisplayName() {
        return display_name != null && display_name.length() > 0;
    }

    /**
     * Replaces the local _id with real_id and clears real_id, so a second call changes nothing; a
     * null real_id leaves _id as is.
     */
    public void rewriteRealId() {
        if (real_id != null) {
            _id = real_id;
            real_id = null;
        }
    }

}
