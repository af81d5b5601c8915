/*
 * One play-history row: the station's uri, local name and logo, the raw and split track title, and
 * the time it played in play_date. Fields marked virtual sit next to these columns.
 */
package com.hv.galsarel.data;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.Column;
import com.hv.galsarel.proto.data.Indexed;

public class HistoryItem extends BaseEntry {

    public static final String FIELD_HISTORY_STATION_ID = "station_id";
    public static final String FIELD_HISTORY_STATION_NAME = "station_name";
    public static final String FIELD_HISTORY_TITLE_RAW = "title_raw";
    public static final String FIELD_HISTORY_SONG_AUTHOR = "song_author";
    public static final String FIELD_HISTORY_SONG_TITLE = "song_title";
    public static final String FIELD_HISTORY_PLAY_DATE = "play_date";
    public static final String FIELD_HISTORY_IS_SECTION = "isSection";
    public static final String FIELD_HISTORY_REAL_ID = "real_id";

    @Column public Long station_id;

    @Column(isVirtualField = true) public String station_name;

    @Column public String title_raw;
    @Column public String song_author;
    @Column public String song_title;

    @Column public Long play_date;

    @Column @Indexed public String uri;
    @Column public String station_name_local;
    @Column public String station_logo_local;

    @Column(isVirtualField = true) public Integer isSection = 0;
    @Column(isVirtualField = true) public Long real_id;

    public String getAsTrack() {
        // A null author or title shows up as the text "null" in the result.
        return song_author + " - " + song_title;
    }

    public void rewriteRealId() {
        // Moves real_id into _id and clears it, so a second call changes nothing; with real_id
        // null, _id stays as it is.
        if(real_id != null) {
            _id = real_id;
            real_id = null;
        }
    }

}
