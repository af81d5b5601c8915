/*
 * One recently played station row. The stored columns are uri, local name and logo, station_id and
 * play_date. Many fields, such as the browser and player URLs, labels, isFav and real_id, are
 * marked virtual, and rewriteRealId moves real_id into _id.
 */
package com.hv.galsarel.data;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.Column;
import com.hv.galsarel.proto.data.Indexed;

public class RecentItem extends BaseEntry {

    public static final String FIELD_RECENT_STATION_ID = "station_id";
    public static final String FIELD_RECENT_STATION_NAME = "station_name";
    public static final String FIELD_RECENT_STATION_LOGO = "station_logo";
    public static final String FIELD_RECENT_PLAY_DATE = "play_date";
    public static final String FIELD_RECENT_IS_SECTION = "isSection";
    public static final String FIELD_RECENT_IS_FAV = "isFav";
    public static final String FIELD_RECENT_REAL_ID = "real_id";

    @Column public Long station_id;
    @Column(isVirtualField = true)
    public String station_name;
    @Column(isVirtualField = true)
    public String station_logo;

    @Column public Long play_date;

    /**
     * Indexed because RecentTable finds the row to update by "uri=?".
     */
    @Column @Indexed public String uri;
    @Column public String station_name_local;
    @Column public String station_logo_local;

    @Column(isVirtualField = true) public String web_player_url;
    @Column(isVirtualField = true) public String browser_url;
    @Column(isVirtualField = true) public String browser_user_agent;
    @Column(isVirtualField = true) public String stream_bitrate_label;
    @Column(isVirtualField = true) public String subname;
    @Column(isVirtualField = true) public String short_name;

    /**
     * Both flags default to 0 on a new item.
     */
    @Column(isVirtualField = true) public Integer isSection = 0;
    @Column(isVirtualField = true) public Integer isFav = 0;
    @Column(isVirtualField = true) public Long real_id;

    public void rewriteRealId() {
        // Only a non-null real_id replaces _id, and it is then cleared, so a repeat call leaves
        // _id alone.
        if(real_id != null) {
            _id = real_id;
            real_id = null;
        }
    }

}
