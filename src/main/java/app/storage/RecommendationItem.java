/*
 * Represents a recommended station: it inherits the Station columns and adds a program_id column.
 * fromStationsItem builds one from a Station by copying the listed fields one by one; program_id
 * is left unset, and any Station field not listed is not carried over.
 */
package app.storage;

import com.hv.galsarel.proto.data.Column;

public class RecommendationItem extends Station {

    public static final String FIELD_RECOMMENDATIONS_PROGRAM_ID = "program_id";

    @Column
    public Long program_id;

    /**
     * Reference-typed fields are assigned, not cloned, so both items share those objects.
     */
    public static RecommendationItem fromStationsItem(Station stationsItem) {
        RecommendationItem recommendationsItem = new RecommendationItem();
        recommendationsItem.id = stationsItem.id;
        recommendationsItem.uri = stationsItem.uri;
        recommendationsItem.name = stationsItem.name;
        recommendationsItem.short_name = stationsItem.short_name;
        recommendationsItem.logo_small = stationsItem.logo_small;
        recommendationsItem.logo_medium = stationsItem.logo_medium;
        recommendationsItem.logo_large = stationsItem.logo_large;
        recommendationsItem.stream_url = stationsItem.stream_url;
        recommendationsItem.stream_label = stationsItem.stream_label;
        recommendationsItem.stream_format = stationsItem.stream_format;
        recommendationsItem.stream_bitrate = stationsItem.stream_bitrate;
        recommendationsItem.stream_bitrate_label = stationsItem.stream_bitrate_label;
        recommendationsItem.stream_type = stationsItem.stream_type;
        recommendationsItem.url = stationsItem.url;
        recommendationsItem.label = stationsItem.label;
        recommendationsItem.description = stationsItem.description;
        recommendationsItem.subname = stationsItem.subname;
        recommendationsItem.tags = stationsItem.tags;
        recommendationsItem.covers = stationsItem.covers;
        recommendationsItem.autoplay = stationsItem.autoplay;
        recommendationsItem.web_slug = stationsItem.web_slug;
        recommendationsItem.web_url = stationsItem.web_url;
        recommendationsItem.ads_banner = stationsItem.ads_banner;
        recommendationsItem.ads_interstitial = stationsItem.ads_interstitial;
        recommendationsItem.browser_autoload = stationsItem.browser_autoload;
        recommendationsItem.browser_url = stationsItem.browser_url;
        recommendationsItem.browser_user_agent = stationsItem.browser_user_agent;
        return recommendationsItem;
    }
}
