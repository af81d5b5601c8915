/*
 * Holds one stream of a station as DataFieldAnnotation-marked fields and converts it to and from
 * an org.json JSONObject keyed by the FIELD_STREAMS_ constants.
 */
package com.hv.galsarel.data;

import android.support.annotation.NonNull;

import com.hv.galsarel.proto.data.DataFieldAnnotation;
import com.hv.galsarel.proto.data.ItemProto;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamsItem extends ItemProto {

    //region Fields

    public static final String FIELD_STREAMS_ID = "id";
    public static final String FIELD_STREAMS_LABEL = "label";
    public static final String FIELD_STREAMS_URL = "url";
    public static final String FIELD_STREAMS_TAGS = "tags";
    /**
     * station_id and station_name link the stream to its station; station_name is the same string
     * as StationsItem.FIELD_STATIONS_NAME_JOIN.
     */
    public static final String FIELD_STREAMS_STATION_ID = "station_id";
    public static final String FIELD_STREAMS_STATION_NAME = "station_name";

    //endregion

    //region Variables

    @DataFieldAnnotation
    public Long id;

    @DataFieldAnnotation
    public String url;

    @DataFieldAnnotation
    public String label;

    @DataFieldAnnotation
    public Integer tags = 0;

    @DataFieldAnnotation
    public Long station_id;

    @DataFieldAnnotation
    public String station_name;

    //endregion

    //region JSON Methods

    @NonNull
    public JSONObject toJSON() {
        JSONObject res = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so null fields are left out
            // of the output rather than written as JSON null.
            res.put(FIELD_STREAMS_ID, id);
            res.put(FIELD_STREAMS_URL, url);
            res.put(FIELD_STREAMS_LABEL, label);
            res.put(FIELD_STREAMS_TAGS, tags);
            res.put(FIELD_STREAMS_STATION_ID, station_id);
            res.put(FIELD_STREAMS_STATION_NAME, station_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    @NonNull
    public static StreamsItem fromJSON(JSONObject object) {
        StreamsItem res = new StreamsItem();
        try {
            // Missing keys fall back to 0 for id, station_id and tags and to null for the strings,
            // so an absent id reads as 0, not null. A null object throws on the first read, and
            // the item is returned with only its initial values.
            res.id = object.optLong(FIELD_STREAMS_ID, 0);
            res.url = object.optString(FIELD_STREAMS_URL, null);
            res.label = object.optString(FIELD_STREAMS_LABEL, null);
            res.tags = object.optInt(FIELD_STREAMS_TAGS, 0);
            res.station_id = object.optLong(FIELD_STREAMS_STATION_ID, 0);
            res.station_name = object.optString(FIELD_STREAMS_STATION_NAME, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    //endregion

}
