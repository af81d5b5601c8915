/*
 * Extends ApiResponse with one station's details, its groups of streams and its web info. Each
 * stream group holds stream entries, and getStreamUrls collects their urls into an array. toString
 * prints every field, including the inherited ok and error values.
 */
package com.hv.galsarel.data.api.responses;

import android.support.annotation.Nullable;

import com.hv.galsarel.data.api.base.ApiResponse;

import java.util.List;

public class StationResponse extends ApiResponse {

    public Long id;
    public String name;
    public String label;
    public String logo;
    public String url;
    public int tags = 0;
    public int covers = 0;
    public List<StationStreamsItem> streams;
    public WebInfo web;
    public String description;

    public class StationStreamsItem {
        public String label;
        public String bitrate;
        public String format;
        public List<StationStreamItem> items;

        /**
         * Returns null, not an empty array, when items is null or empty. Otherwise it returns the
         * urls in list order: two items give a two-element array, with a null slot for any item
         * that has no url.
         */
        @Nullable
        public String[] getStreamUrls() {
            String[] value = null;
            if (items != null && items.size() > 0) {
                value = new String[items.size()];
                for (int i=0;i<items.size();i++) {
                    value[i] = items.get(i).url;
                }
            }
            return value;
        }

        @Override
        public String toString() {
            // The stream entries themselves are not printed; a fixed placeholder stands in for
            // them.
            return "{label=" + label + ", bitrate=" + bitrate + ", format=" + format + ", " + "items=[array]}";
        }
    }

    public class StationStreamItem {
        public Long id;
        public String url;
        public Integer rate;
    }

    public class WebInfo {
        public String slug;
        public String url;

        @Override
        public String toString() {
            return "{slug:" + slug + ", url:" + url + "}";
        }
    }

    @Override
    public String toString() {
        return "" + ok + "" + id + ", name=" + name + ", label=" + label
            + ", logo=" + logo + ", url=" + url + ", tags=" + tags + ", covers=" + covers
            + ", web=" + web + ", streams=" + streams + ", description=" + description
            + ", error=" + error + "}";
    }
}
