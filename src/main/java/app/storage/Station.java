/*
 * A radio station record that can be built from several sources: server JSON through Gson,
 * RadioStation explore items, remote station data, alarms, history and recent-play items. It can
 * be turned back into a RadioStation, JSON, a media description or an App Indexing entry. Server
 * booleans such as the ads, autoload and HQ flags are kept as Integer 0/1 fields. Most behaviour
 * queries read those Integers with null-tolerant checks. Several of them treat user-local
 * stations, recognised by uri through StationUri, as having covers, tags and ads enabled.
 */
package app.storage;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.appindexing.Indexable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.Column;
import com.hv.galsarel.proto.data.Indexed;

import java.util.LinkedHashMap;
import java.util.Map;

import app.cover.JsonUtils;
import com.hv.galsarel.data.HistoryItem;
import com.hv.galsarel.data.RecentItem;
import app.radio.RadioStation;
import app.remote2.ImageUrls;
import model.StationUri;

public class Station extends BaseEntry {

    public static final String FIELD_STATIONS_URI = "uri";
    public static final String FIELD_STATIONS_URL = "url";
    public static final String FIELD_STATIONS_HIGHLIGHT = "highlight";
    public static final String FIELD_STATIONS_LABEL = "label";
    public static final String FIELD_STATIONS_NAME = "name";
    public static final String FIELD_STATIONS_SUBNAME = "subname";
    public static final String FIELD_STATIONS_STREAM_URL = "stream_url";
    public static final String FIELD_STATIONS_STREAM_URL_LABEL = "stream_url_label";
    public static final String FIELD_STATIONS_COLOR_TITLE = "color_title";
    public static final String FIELD_STATIONS_COLOR_BACKGROUND = "color_background";
    public static final String FIELD_STATIONS_ADS_BANNER = "ads_banner";
    public static final String FIELD_STATIONS_ADS_INTERSTITIAL = "ads_interstitial";
    public static final String FIELD_STATIONS_STREAM_FORMAT = "stream_format";
    public static final String FIELD_STATIONS_STREAM_BITRATE = "stream_bitrate";
    public static final String FIELD_STATIONS_STREAM_BITRATE_LABEL = "stream_bitrate_label";
    public static final String FIELD_STATIONS_STREAM_TYPE = "stream_type";
    public static final String FIELD_STATIONS_IS_HQ_AVAILABLE = "is_hq_available";
    public static final String FIELD_STATIONS_BROWSER_URL = "browser_url";
    public static final String FIELD_STATIONS_BROWSER_USER_AGENT = "browser_user_agent";
    public static final String FIELD_STATIONS_WEB_SLUG = "web_slug";
    public static final String FIELD_STATIONS_WEB_URL = "web_url";
    public static final String FIELD_STATIONS_WEBPLAYER_URL = "webplayer_url";
    public static final String FIELD_STATIONS_STREAM_LABEL = "stream_label";
    public static final String FIELD_STATIONS_LOGO_SMALL = "logo_small";
    public static final String FIELD_STATIONS_LOGO_LARGE = "logo_large";
    public static final String FIELD_STATIONS_LOGO_MEDIUM = "logo_medium";
    public static final String FIELD_STATIONS_POSITION = "position";
    public static final String FIELD_STATIONS_DESCRIPTION = "description";
    public static final String FIELD_STATIONS_SHORT_NAME = "short_name";
    public static final String FIELD_STATIONS_PREROLL_TIMESTAMP = "preroll_timestamp";
    public static final String FIELD_STATIONS_TAGS = "tags";
    public static final String FIELD_STATIONS_COVERS = "covers";
    public static final String FIELD_STATIONS_AUTOPLAY = "autoplay";
    public static final String FIELD_STATIONS_BROWSER_AUTOLOAD = "browser_autoload";

    /**
     * Gson fills the matching top-level fields, then the nested JSON groups (ads, browser, colors,
     * images, web, webplayer) are copied into the flat columns one by one.
     */
    public static Station fromJson(JsonObject resultObj) {
        Station entry = parseFromJsonString(resultObj.toString());

        /** we need re-check some Boolean -> Int values **/
        if (entry == null) {
            // A failed parse still yields an empty Station, so this method never returns null and
            // the nested lookups below still run.
            entry = new Station();
        }
        // Gson sets the boolean hq_available from JSON; the column stores its 0/1 form, so a
        // missing flag becomes 0.
        entry.is_hq_available = entry.hq_available ? 1 : 0;

        /** so add additional safe check **/
        try {
            // The isNull guard leaves ads_banner null when the JSON has no ads.banner, and
            // isBannerAdsAvailable reads null as ads allowed.
            if (!JsonUtils.isNull(resultObj, "ads", "banner", null))
                entry.ads_banner = JsonUtils.getBoolean(resultObj, "ads", "banner", null) ? 1 : 0;
            if (!JsonUtils.isNull(resultObj, "ads", "interstitial", null))
                entry.ads_interstitial = JsonUtils.getBoolean(resultObj, "ads", "interstitial", null) ? 1 : 0;
            // If a lookup throws, the fields after it keep whatever Gson set, while earlier ones
            // keep their copied values, because the catch ignores the exception.
            entry.browser_url = JsonUtils.getString(resultObj, "browser", "url");
            entry.color_title = JsonUtils.getString(resultObj, "colors", "title");
            entry.color_background = JsonUtils.getString(resultObj, "colors", "background");
            // Images sit one level deeper, e.g. images.small.url, hence getStringDeep with three
            // keys.
            entry.logo_small = JsonUtils.getStringDeep(resultObj, "images", "small", "url");
            entry.logo_medium = JsonUtils.getStringDeep(resultObj, "images", "medium", "url");
            entry.logo_large = JsonUtils.getStringDeep(resultObj, "images", "large", "url");
            entry.web_url = JsonUtils.getString(resultObj, "web", "url");
            entry.web_slug = JsonUtils.getString(resultObj, "web", "slug");
            entry.webplayer_url = JsonUtils.getString(resultObj, "webplayer", "url");
        } catch (Exception ignore) {
        }

        return entry;
    }

    @Nullable
    public static Station parseFromJsonString(String json) {
        try {
            // Malformed JSON gives null instead of an exception; Gson also returns null for an
            // empty string.
            return new Gson().fromJson(json, Station.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Matches only when both stations exist and both uris are non-null and equal; two null
     * stations, or two stations with null uris, give false.
     */
    public static boolean isEqualsByUri(@Nullable Station item1, @Nullable Station item2) {

        if (item1 == null && item2 != null) {
            return false;
        }

        if (item2 == null && item1 != null) {
            return false;
        }

        String uri1 = item1 != null ? item1.uri : null;
        String uri2 = item2 != null ? item2.uri : null;

        return uri1 != null && uri2 != null && TextUtils.equals(uri1, uri2);
    }

    /**
     * Counts a null station, a null uri and an empty uri string as empty.
     */
    public static boolean isEmptyUri(@Nullable Station item) {
        return item == null || TextUtils.isEmpty(item.uri);
    }

    public static Station fromAlarmsItem(AlarmItem item) {
        Station station = new Station();
        // Uses station_name_local only when station_name is null.
        station.name = item.station_name != null ? item.station_name : item.station_name_local;
        station.uri = item.uri;
        return station;
    }

    @NonNull
    public static String toSimpleString(@Nullable Station station) {
        if (station != null) {
            return "{uri=" + station.uri + ", name=" + station.name + ", isPlaying=" + station.isPlaying + "}";
        } else {
            return "NULL";
        }
    }

    @Column(skipFiledCreation = true)
    public String id;
    @Column
    public String name;
    @Column
    public String subname;
    /**
     * The uri identifies a station: isEqualsByUri, getUniqueId, the user-local checks and
     * getCleanUri all key on it.
     */
    @Column
    @Indexed
    public String uri;
    @Column
    public String url;

    @Column(isVirtualField = true)
    public String highlight;
    @Column
    public String label;
    @Column
    public String stream_url;
    @Column
    public String stream_url_label;
    @Column
    public String stream_label;
    @Column
    public String stream_bitrate;
    @Column
    public String stream_bitrate_label;
    @Column
    public String stream_format;
    @Column
    public String logo_small;
    @Column
    @Nullable
    public String logo_medium;
    @Column
    public String logo_large;
    @Column
    public String color_title;
    @Column
    public String color_background;
    /**
     * ads_banner and ads_interstitial hold 1, 0 or null, and both null and 1 allow ads.
     */
    @Column
    public Integer ads_banner;
    @Column
    public Integer ads_interstitial;
    /**
     * isAutoLoadPage accepts any nonzero value, while toExploreStationsItem reads only exactly 1
     * as true.
     */
    @Column
    public Integer browser_autoload;
    @Column
    public String browser_url;
    @Column
    public String browser_user_agent;
    @Column
    public String web_slug;
    @Column
    public String web_url;
    @Column
    public String webplayer_url;
    /**
     * The 0/1 form of hq_available; isHQAvailable accepts only 1.
     */
    @Column
    public Integer is_hq_available;
    /**
     * isStreamIsPlaylist checks for 1 and isStreamIsHLS for 2; new objects start at 0.
     */
    @Column(extra = "DEFAULT 0")
    public Integer stream_type = 0;
    /**
     * isFav() reports a station as favourite when position is non-null, independently of the isFav
     * field.
     */
    @Column
    public Long position;
    @Column
    public String description;
    @Column
    public String short_name;
    @Column
    public Long preroll_timestamp;
    /**
     * getTagsInfo returns this value, and getShowTags shows tags for any nonzero value.
     */
    @Column(extra = "DEFAULT 0")
    public Integer tags = 0;
    /**
     * getShowCovers requires exactly 1, so other nonzero values hide covers.
     */
    @Column(extra = "DEFAULT 0")
    public Integer covers = 0;
    @Column
    public Integer autoplay;

    /**
     * Gson serialises these flags along with every other field, so isPlaying and isFav also appear
     * in toJson output and in the media id.
     */
    @Column(isVirtualField = true)
    public boolean isPlaying = false;
    @Column(isVirtualField = true)
    public boolean isFav = false;
    @Column(isVirtualField = true)
    public String parentMediaId;
    /**
     * Receives the JSON boolean in fromJson and the source flag in the two data factories, each of
     * which also sets is_hq_available from it.
     */
    @Column(isVirtualField = true)
    public boolean hq_available = false;

    /**
     * Copies the explore item field by field; a null nested group leaves its columns null, so ads
     * stay allowed and autoload stays off.
     */
    @NonNull
    public static Station fromExploreStationsItem(@NonNull final RadioStation data) {
        Station station = new Station();
        station.uri = data.uri;
        station.name = data.name;
        station.short_name = data.short_name;
        station.subname = data.subname;
        station.url = data.url;
        station.label = data.label;
        station.tags = (data.tags);
        station.covers = data.covers;
        station.description = data.description;
        station.web_slug = data.web != null ? data.web.slug : null;
        station.web_url = data.web != null ? data.web.url : null;
        if (data.browser != null) {
            station.browser_autoload = data.browser.autoload ? 1 : 0;
            station.browser_url = data.browser.url;
            station.browser_user_agent = data.browser.user_agent;
        }
        if (data.ads != null) {
            station.ads_banner = data.ads.banner ? 1 : 0;
            station.ads_interstitial = data.ads.interstitial ? 1 : 0;
        }
        station.webplayer_url = data.webplayer != null ? data.webplayer.url : null;
        station.color_title = data.colors != null ? data.colors.title : null;
        station.color_background = data.colors != null ? data.colors.background : null;
        if (data.images != null) {
            station.logo_small = data.images.getSmallUrl();
            station.logo_medium = data.images.getMediumUrl();
            station.logo_large = data.images.getLargeUrl();
        }
        // Assigns hq_available and stores its 0/1 form in one expression.
        station.is_hq_available = (station.hq_available = data.hq_available) ? 1 : 0;

        return station;
    }

    @NonNull
    public static Station fromStationData(@NonNull final app.remote2.Station data) {
        Station station = new Station();
        station.uri = data.uri;
        station.name = data.name;
        station.short_name = data.short_name;
        station.url = data.url;
        station.label = data.label;
        station.tags = data.tags;
        station.covers = data.covers;
        station.description = data.description;
        station.web_slug = data.web != null ? data.web.slug : null;
        station.web_url = data.web != null ? data.web.url : null;
        if (data.browser != null) {
            station.browser_autoload = data.browser.autoload ? 1 : 0;
            station.browser_url = data.browser.url;
            station.browser_user_agent = data.browser.user_agent;
        }
        if (data.ads != null) {
            station.ads_banner = data.ads.banner ? 1 : 0;
            station.ads_interstitial = data.ads.interstitial ? 1 : 0;
        }
        station.webplayer_url = data.webplayer != null ? data.webplayer.url : null;
        station.color_title = data.colors != null ? data.colors.title : null;
        station.color_background = data.colors != null ? data.colors.background : null;
        station.subname = data.subname;
        // preroll_timestamp takes the data's timestamp only when a preroll with audio is present,
        // otherwise null.
        station.preroll_timestamp = (data.preroll != null && data.preroll.audio != null) ? data.timestamp : null;
        if (data.images != null) {
            station.logo_small = data.images.getSmallUrl();
            station.logo_medium = data.images.getMediumUrl();
            station.logo_large = data.images.getLargeUrl();
        }
        station.is_hq_available = (station.hq_available = data.hq_available) ? 1 : 0;
        station.parentMediaId = data.parentId;

        return station;
    }

    /**
     * A history item supplies only the name, the local logo and the uri.
     */
    public static Station fromHistoryItem(HistoryItem item) {
        Station station = new Station();
        station.name = item.station_name;
        station.logo_small = item.station_logo_local;
        station.uri = item.uri;
        return station;
    }

    @NonNull
    public static Station fromRecentItem(RecentItem item) {
        Station station = new Station();
        station.name = item.station_name;
        station.short_name = item.short_name;
        // Prefers the remote logo over the local one and reuses it as the medium logo, which
        // toMediaDescription and toIndexable read.
        station.logo_small = item.station_logo != null ? item.station_logo : item.station_logo_local;
        station.logo_medium = station.logo_small;
        station.uri = item.uri;
        station.browser_url = item.browser_url;
        station.browser_user_agent = item.browser_user_agent;
        station.stream_bitrate_label = item.stream_bitrate_label;
        station.subname = item.subname;

        return station;
    }

    public Station() {
    }

    /**
     * Returns browser_url only under the isAutoLoadPage rules, so a web-player station never
     * returns an auto-load URL.
     */
    @Nullable
    public String getAutoLoadUrl() {
        if (isAutoLoadPage()) {
            return browser_url;
        }
        return null;
    }

    @Nullable
    public String getCleanUri() {
        // Guards against a null uri; the cleaning itself is done by StationUri.
        if (uri != null) {
            return StationUri.cleanUri(uri);
        }
        return null;
    }

    @Nullable
    public String getDisplayUrl() {
        return stream_url_label;
    }

    public boolean getShowCovers() {
        // User-local stations always show covers; any other station needs covers to be exactly 1.
        return isUserLocalStation() || (covers != null && covers == 1);
    }

    public boolean getShowTags() {
        return isUserLocalStation() || (tags != null && tags != 0);
    }

    public String getSimpleContent() {
        // LinkedHashMap keeps the keys in insertion order, so the JSON lists uri, name, subname,
        // logo_large and logo_medium in that order.
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("uri", uri);
        object.put("name", name);
        object.put("subname", subname);
        object.put("logo_large", logo_large);
        object.put("logo_medium", logo_medium);
        return new Gson().toJson(object);
    }

    /**
     * A user-local station reports 2 whatever tags holds; any other reports tags, with null read
     * as 0.
     */
    public int getTagsInfo() {
        if (this.isUserLocalStation()) {
            return 2;
        } else {
            if (tags == null) {
                return 0;
            }
            return tags;
        }
    }

    public long getUniqueId() {
        // Widens the uri's int hashCode to long, so different uris can share an id; a null uri
        // gives 0.
        return uri != null ? uri.hashCode() : 0;
    }

    public boolean isAutoLoadPage() {
        // Needs a nonzero browser_autoload, a browser_url and no web player URL; e.g. autoload 1
        // together with a webplayer_url gives false.
        return !isWebPlayerStation() && browser_autoload != null && browser_autoload != 0 && browser_url != null;
    }

    public boolean isAutoPlay() {
        return autoplay != null && autoplay == 1;
    }

    public boolean isBannerAdsAvailable() {
        // Null counts as allowed, so only an explicit 0 disables banner ads for a station that is
        // not user-local.
        return this.isUserLocalStation() || ads_banner == null || ads_banner != 0;
    }

    public boolean isFav() {
        return position != null;
    }

    public boolean isHQAvailable() {
        return is_hq_available != null && is_hq_available == 1;
    }

    public boolean isInterstitialAdsAvailable() {
        return this.isUserLocalStation() || ads_interstitial == null || ads_interstitial != 0;
    }

    public boolean isStreamIsHLS() {
        return stream_type != null && stream_type.equals(2);
    }

    public boolean isStreamIsPlaylist() {
        return stream_type != null && stream_type.equals(1);
    }

    public boolean isUserLocalStation() {
        return StationUri.isUserLocal(uri);
    }

    public boolean isValidLogoInfo() {
        // Valid unless a small logo exists without a large one; a station with no logos at all
        // counts as valid.
        return logo_small == null || logo_large != null;
    }

    public boolean isWebPlayerStation() {
        // An empty webplayer_url string does not count as a web player.
        return webplayer_url != null && webplayer_url.length() > 0;
    }

    public Station setName(String name) {
        this.name = name;
        return this;
    }

    public Station setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Reverses fromExploreStationsItem for the fields listed here. It always builds the image and
     * browser objects, even with null urls, and does not set ads, colors, web or webplayer.
     */
    public RadioStation toExploreStationsItem() {
        RadioStation data = new RadioStation();
        data.uri = this.uri;
        data.name = this.name;
        data.short_name = this.short_name;
        data.subname = this.subname;
        data.url = this.url;
        data.label = this.label;
        data.tags = this.tags;
        data.covers = this.covers;
        data.description = description;
        data.images = new ImageUrls();
        data.images.small = new ImageUrls.SmallImage();
        data.images.small.url = this.logo_small;
        data.images.medium = new ImageUrls.MediumImage();
        data.images.medium.url = this.logo_medium;
        data.images.large = new ImageUrls.LargeImage();
        data.images.large.url = this.logo_large;
        data.hq_available = this.isHQAvailable();
        data.browser = new app.remote2.Station.BrowserConfig();
        data.browser.url = this.browser_url;
        data.browser.user_agent = this.browser_user_agent;
        data.browser.autoload = browser_autoload != null && browser_autoload == 1;

        return data;
    }

    public String toJson() {
        // Serialises every non-static field, virtual ones included, in a form parseFromJsonString
        // can read back.
        return new Gson().toJson(this);
    }

    /**
     * The station for Firebase App Indexing (AppIndexingService): null without a name and web page.
     */
    public Indexable toIndexable() {
        if (name == null || web_url == null) {
            return null;
        }
        Indexable.Builder builder = new Indexable.Builder().setName(name).setUrl(web_url);
        if (logo_medium != null) {
            builder.setImage(logo_medium);
        }
        if (description != null) {
            builder.setDescription(description);
        }
        return builder.build();
    }

    public MediaDescriptionCompat toMediaDescription(Bitmap placeHolder) {
        // The media id embeds the whole station JSON after a "station:" prefix, so the Station can
        // be rebuilt by stripping the prefix and passing the rest to parseFromJsonString.
        MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder()
                .setMediaId("station:" + toJson())
                .setTitle(name)
                .setSubtitle(subname);

        Uri logoUri = null;

        // The medium logo wins over the small one; the large logo is not consulted.
        if (logo_medium != null) {
            logoUri = Uri.parse(logo_medium);
        } else if (logo_small != null) {
            logoUri = Uri.parse(logo_small);
        }

        // Exactly one of icon bitmap and icon URI is set, so the placeholder appears only when
        // neither logo URL exists.
        if (logoUri != null) {
            description.setIconBitmap(null);
            description.setIconUri(logoUri);
        } else {
            description.setIconBitmap(placeHolder);
            description.setIconUri(null);
        }

        return description.build();
    }
}
