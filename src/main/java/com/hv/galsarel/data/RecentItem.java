package com.hv.galsarel.data;

import com.hv.galsarel.proto.data.DataFieldAnnotation;
import com.hv.galsarel.proto.data.ItemProto;

public class RecentItem extends ItemProto {

    public static final String FIELD_RECENT_STATION_ID = "station_id";
    public static final String FIELD_RECENT_STATION_NAME = "station_name";
    public static final String FIELD_RECENT_STATION_LOGO = "station_logo";
    public static final String FIELD_RECENT_PLAY_DATE = "play_date";
    public static final String FIELD_RECENT_IS_SECTION = "isSection";
    public static final String FIELD_RECENT_IS_FAV = "isFav";
    public static final String FIELD_RECENT_REAL_ID = "real_id";

    @DataFieldAnnotation public Long station_id;
    @DataFieldAnnotation(isVirtualField = true)
    public String station_name;
    @DataFieldAnnotation(isVirtualField = true)
    public String station_logo;

    @DataFieldAnnotation public Long play_date;

    /**
     * Both flags default to 0.
     */
    @DataFieldAnnotation(isVirtualField = true) public Integer isSection = 0;
    @DataFieldAnnotation(isVirtualField = true) public Integer isFav = 0;
    @DataFieldAnnotation(isVirtualField = true) public Long real_id;

    /**
     * Moves real_id into _id and clears it. Without a real_id, _id is left untouched.
     */
    public void rewriteRealId() {
        if(real_id != null) {
            _id = real_id;
            real_id = null;
        }
    }

}
