/*
 * Holds one station as public fields marked with DataFieldAnnotation, whose names match the FIELD_
 * constants that StationsTable uses to build its SQL selections. Instances come from an API
 * StationResponse, from an ExploreStationsItem or from a JSON string, and can be written back out
 * as JSON or as a Firebase App Indexing entry. The integer flags and the nullable position are
 * read through boolean helpers: only the value 1 counts as set, and any non-null position marks a
 * favourite.
 */
package com.hv.galsarel.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.appindexing.Indexable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hv.galsarel.data.api.responses.StationResponse;
import com.hv.galsarel.proto.data.DataFieldAnnotation;
import com.hv.galsarel.proto.data.ItemProto;
import com.hv.galsarel.proto.explore.proto.ExploreStationsItem;

public class StationsItem extends ItemProto {

    //region Fields

    public static final String FIELD_STATIONS_ID = "id";
    public static final String FIELD_STATIONS_NAME = "name";
    public static final String FIELD_STATIONS_URL = "url";
    public static final String FIELD_STATIONS_POSITION = "position";
	public static final String FIELD_STATIONS_AUTOPLAY = "autoplay";
    public static final String FIELD_STATIONS_LOGO = "logo";
    public static final String FIELD_STATIONS_DESCRIPTION = "description";
    public static final String FIELD_STATIONS_LABEL = "label";
    public static final String FIELD_STATIONS_TAGS = "tags";
    public static final String FIELD_STATIONS_COVERS = "covers";
    public static final String FIELD_STATIONS_WEB_SLUG = "web_slug";
    public static final String FIELD_STATIONS_WEB_URL = "web_url";
    public static final String FIELD_STATIONS_HIGHLIGHT = "highlight";

    public static final String FIELD_STATIONS_STREAM_URL = "stream_url";
    public static final String FIELD_STATIONS_STREAM_LABEL = "stream_label";
    public static final String FIELD_STATIONS_STREAM_BITRATE = "stream_bitrate";

    /**
     * No field in this class has this name; it is the same string as
     * StreamsItem.FIELD_STREAMS_STATION_NAME.
     */
    public static final String FIELD_STATIONS_NAME_JOIN = "station_name";

	//endregion

	//region Variables

    @DataFieldAnnotation
    public Long id;

    @DataFieldAnnotation
    public String name;

    @DataFieldAnnotation
    public String url;

    @DataFieldAnnotation
    public String label;

    @DataFieldAnnotation
    public String logo;

    @DataFieldAnnotation
    public String description;

    /**
     * Null means the station is not a favourite; a value is its place in the favourites order,
     * which StationsTable compares and sorts ascending.
     */
    @DataFieldAnnotation
    public Long position;

    @DataFieldAnnotation
    public String stream_url;
    @DataFieldAnnotation
    public String stream_label;
    @DataFieldAnnotation
    public String stream_bitrate;

    /**
     * Initialised to 0, matching the DEFAULT 0 text in the annotation, so a new instance reads as
     * not showing tags until a source sets it.
     */
    @DataFieldAnnotation(extra = "DEFAULT 0")
    public Integer tags = 0;

    @DataFieldAnnotation(extra = "DEFAULT 0")
    public Integer covers = 0;

    @DataFieldAnnotation
    public Integer autoplay;

    @DataFieldAnnotation
    public String web_slug;

    @DataFieldAnnotation
    public String web_url;

    @DataFieldAnnotation(isVirtualField = true)
    public String highlight;

	//endregion

    //region Getting Values from DB fields (null return false)

    public boolean getShowTags() {
		// Only exactly 1 yields true; null, 0 or 2 all yield false. The null check must come first
		// because comparing a null Integer to 1 would unbox it and throw.
		return tags != null && tags == 1;
	}

    public boolean getShowCovers() {
        return covers != null && covers == 1;
    }

	public boolean isAutoPlay() {
		return autoplay != null && autoplay == 1;
	}

    public boolean isFav() {
        return position != null;
    }

    //endregion

    //region Setters

    public StationsItem setName(String value) {
        name = value;
        return this;
    }

	public StationsItem setUrl(String value) {
		url = value;
		return this;
	}

    //endregion

    //region Static Methods

    public static StationsItem fromStationResponse(@NonNull StationResponse data) {
        // Copies only the API fields. Position and the stream fields stay null, so the result is
        // not a favourite, and web_slug and web_url stay null when the response has no web block.
        StationsItem res = new StationsItem();
        res.id = data.id;
        res.name = data.name;
        res.url = data.url;
        res.label = data.label;
        res.tags = data.tags;
        res.covers = data.covers;
        res.logo = data.logo;
        res.description = data.description;
        res.web_slug = data.web != null ? data.web.slug : null;
        res.web_url = data.web != null ? data.web.url : null;
        return res;
    }

    @NonNull
    public static StationsItem fromExploreStationsItem(@NonNull ExploreStationsItem data) {
        // tags and covers keep their initial 0, and every field not copied here stays null.
        StationsItem res = new StationsItem();
        res.id = data.id;
        res.name = data.name;
        res.url = data.url;
        res.label = data.label;
        res.logo = data.logo;
        return res;
    }

    public String toJson() {
        // Gson serialises the object's fields by reflection, so the output keys are the field
        // names, including highlight.
        return new Gson().toJson(this);
    }

    @Nullable
    public static StationsItem parseFromJsonString(String value) {
        StationsItem res = null;
        try {
            res = new Gson().fromJson(value, StationsItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Nullable
    public static StationsItem fromJson(@Nullable String cache) {
        StationsItem res = null;
        if (cache != null) {
            JsonObject cacheObj = new Gson().fromJson(cache, JsonObject.class);
            try {
                res = new StationsItem();
                res._id = cacheObj.get("_id").getAsLong();
                res.id = cacheObj.get("id").getAsLong();
                res.name = cacheObj.get("name").getAsString();
                // logo, position and description are checked with has() first, so their absence
                // does not cut the read short.
                if (cacheObj.has("logo"))
                    res.logo = cacheObj.get("logo").getAsString();
                res.stream_url = cacheObj.get("stream_url").getAsString();
                res.url = cacheObj.get("url").getAsString();
                res.web_slug = cacheObj.get("web_slug").getAsString();
                res.tags = cacheObj.get("tags").getAsInt();
                res.covers = cacheObj.get("covers").getAsInt();
                if (cacheObj.has("position"))
                    res.position = cacheObj.get("position").getAsLong();
                if (cacheObj.has("description"))
                    res.description = cacheObj.get("description").getAsString();
            } catch (Exception e) {
                // incomplete entries keep the fields read so far
            }
        }
        return res;
    }

    @Nullable
    public Indexable toIndexable() {
        Indexable res = null;
        Indexable.Builder builder = new Indexable.Builder();
        if (name != null) {
            builder.setName(name);
            if (web_url != null) {
                builder.setUrl(web_url);
                if (logo != null) {
                    builder.setImage(logo);
                }
                if (description != null) {
                    builder.setDescription(description);
                }
                res = builder.build();
            }
        }
        return res;
    }

    //endregion

}
