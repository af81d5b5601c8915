/*
 * Tree of plain data holders for a remote configuration response: the top-level class extends
 * ApiResponseBody, and each public field points to a nested section class, some of which nest
 * further, as ads leads to consent and then to capping and vendor settings. The only methods are
 * toString overrides. Fields with an initializer, such as init = 1 or type = "instant", start at
 * that value, while boxed Integer, Long and Boolean fields start as null, so a consumer can tell
 * an unset value from 0 or false. In three places @SerializedName binds the JSON key time to a
 * field with another name.
 */
package app.remote2;

import androidx.annotation.NonNull;

import app.ads.ExploreBuyConfig;
import app.ads.UnitsConfig;

import com.google.gson.annotations.SerializedName;
import com.hv.galsarel.data.api.proto.ApiResponseBody;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Each field is one section. purchases and the units inside ads use types from app.ads, station
 * reuses Station, and every other section type is nested in this class.
 */
public class RemoteConfig extends ApiResponseBody {

    public ConfigParams config;
    public AppResetConfigHolder app_reset;
    public AppUpdateConfig app_update;
    public PremiumContainer premium;
    public BadgesConfig badges;
    public AdsConfig ads;
    public ExploreBuyConfig purchases;
    public SearchConfig search;
    public Station station;
    public FeaturesConfig features;
    public InfoConfig info;
    public ReviewConfig review;
    public BrowserConfig browser;
    public CastConfig cast;
    public AnalyticsConfig analytics;
    public AdditionalConfig additional;
    public DownloaderConfig downloader;
    public NotificationsConfig notifications;
    public AppStartConfig app_start;
    public BlogConfig blog;

    /**
     * Prints super.toString() and then only ads, search, station, features, info, review, browser,
     * analytics, additional and notifications. The other ten sections (config, app_reset,
     * app_update, premium, badges, purchases, cast, downloader, app_start, blog) never appear, so
     * a section missing from this string may still be set. analytics has no toString and prints as
     * class name and hash.
     */
    @NonNull
    @Override
    public String toString() {
        return super.toString() + ", "
                + "ads=" + ads + ", "
                + "search=" + search + ", "
                + "station=" + station + ", "
                + "features=" + features + ", "
                + "info=" + info + ", "
                + "review=" + review + ", "
                + "browser=" + browser + ", "
                + "analytics=" + analytics + ", "
                + "additional=" + additional + ", "
                + "notifications=" + notifications;
    }

    /**
     * Both values are boxed Long with explicit null initializers, so a consumer must null-check
     * before unboxing or it gets a NullPointerException.
     */
    public static class ConfigParams {

        public Long expiration_time = null;
        public Long version = null;

        @NonNull
        @Override
        public String toString() {
            return "ConfigParams{" +
                    "expiration_time=" + expiration_time +
                    ", version=" + version +
                    '}';
        }
    }

    /**
     * init is a primitive that starts at 1 and reads 1 when never assigned, while muted is boxed
     * and reads null.
     */
    public static class AdsConfig {

        public UnitsConfig units;
        public int init = 1;
        public Integer muted = null;
        @SerializedName("consent")
        public ConsentConfig consent;

        @NonNull
        @Override
        public String toString() {
            return "{" +
                    "units=" + units +
                    ", init=" + init +
                    ", muted=" + muted +
                    ", consent=" + consent +
                    '}';
        }
    }

    /**
     * type starts as the string instant and keeps it unless assigned; delay is boxed and must be
     * null-checked before it is used as an int.
     */
    public static class SearchConfig {

        public String provider;
        public String type = "instant";
        public Integer delay;

        @NonNull
        @Override
        public String toString() {
            return "{" +
                    "provider=" + provider +
                    ", type=" + type +
                    ", delay=" + delay +
                    '}';
        }
    }

    /**
     * lrp and lrf are boxed Boolean, which gives three states: true, false, or null when unset.
     * toString uses colons, with a space only after engine_audio's, e.g. {lrp:true, lrf:null,
     * engine_audio: 2}.
     */
    public static class FeaturesConfig {

        public Boolean lrp;
        public Boolean lrf;
        public Integer engine_audio;

        @NonNull
        @Override
        public String toString() {
            return "{" +
                    "lrp:" + lrp + ", " +
                    "lrf:" + lrf + ", " +
                    "engine_audio: " + engine_audio +
                    '}';
        }
    }

    /**
     * toString prints title before url, the reverse of the order in which they are declared.
     */
    public static class InfoConfig {

        public String url;
        public String title;

        @NonNull
        @Override
        public String toString() {
            return "{" +
                    "title=" + title +
                    ", url=" + url +
                    '}';
        }
    }

    /**
     * enable is a primitive boolean that reads false until assigned, while type is boxed and reads
     * null.
     */
    public static class ReviewConfig {

        public boolean enable;
        public Integer type;

        @NonNull
        @Override
        public String toString() {
            return "{" +
                    "enable=" + enable +
                    ", type=" + type +
                    '}';
        }
    }

    /**
     * status starts at 1 rather than 0. The annotation only silences an IDE inspection and has no
     * runtime effect.
     */
    @SuppressWarnings("WeakerAccess")
    public static class BrowserConfig {

        public int status = 1;

        @NonNull
        @Override
        public String toString() {
            return "{" +
                    "status=" + status +
                    '}';
        }
    }

    /**
     * One analytics entry: a provider string and a status that starts at 1. AnalyticsConfig holds
     * a list of these.
     */
    @SuppressWarnings("WeakerAccess")
    public static class ProviderConfig {

        public String provider;
        public int status = 1;

        @NonNull
        @Override
        public String toString() {
            return "{" +
                    "provider=" + provider +
                    ", status=" + status +
                    '}';
        }
    }

    /**
     * The list is null until assigned, so an absent list differs from an empty one.
     */
    @SuppressWarnings("WeakerAccess")
    public static class AnalyticsConfig {

        public ArrayList<ProviderConfig> providers;
    }

    /**
     * Flat set of independent optional values, all boxed and explicitly initialized to null, so
     * each one must be null-checked before unboxing.
     */
    public static class AdditionalConfig {

        public Integer time_picker = null;
        public Integer save_as_fab = null;
        public Integer bt_auto_start_disconnect_cancel = null;
        public Integer shake_player = null;
        public Integer interstitial_singleton = null;
        public Integer webview_type = null;
        /**
         * explore_version and slogans_version are Long rather than Integer, so they can hold
         * values beyond the int range.
         */
        public Long explore_version = null;
        public Long slogans_version = null;
        public Integer media_browser_unsupported_root_result = null;
        public Integer check_foreground_transient_focus_back = null;
        public Integer next_delay = null;
        public Integer next_status = null;
        public Integer show_cached_app_open = null;
        public Integer list_restart = null;
        public Integer report_cmp_errors = null;
        public Integer save_capping_show_interstitial = null;
        public Integer cache_interstitial_on_autoplay = null;
        public Integer show_external_content_alert = null;
        public Integer didomi_mode = null;

        /**
         * From list_restart onward the labels print with a space before the equals sign, e.g.
         * list_restart =1, unlike the earlier fields.
         */
        @NotNull
        @Override
        public String toString() {
            return "Additional{" +
                    "time_picker=" + time_picker +
                    ", save_as_fab=" + save_as_fab +
                    ", bt_auto_start_disconnect_cancel=" + bt_auto_start_disconnect_cancel +
                    ", shake_player=" + shake_player +
                    ", interstitial_singleton=" + interstitial_singleton +
                    ", webview_type=" + webview_type +
                    ", explore_version=" + explore_version +
                    ", slogans_version=" + slogans_version +
                    ", media_browser_unsupported_root_result=" + media_browser_unsupported_root_result +
                    ", check_foreground_transient_focus_back=" + check_foreground_transient_focus_back +
                    ", next_delay=" + next_delay +
                    ", next_status=" + next_status +
                    ", show_cached_app_open=" + show_cached_app_open +
                    ", list_restart =" + list_restart +
                    ", report_cmp_errors =" + report_cmp_errors +
                    ", save_capping_show_interstitial =" + save_capping_show_interstitial +
                    ", cache_interstitial_on_autoplay =" + cache_interstitial_on_autoplay +
                    ", show_external_content_alert =" + show_external_content_alert +
                    ", didomi_mode =" + didomi_mode +
                    '}';
        }
    }

    public static class NotificationsConfig {

        @SerializedName("period")
        public Integer period;
        @SerializedName("status")
        public Integer status;
        @SerializedName("url")
        public String url;

        @NonNull
        @Override
        public String toString() {
            return "Notifications{" +
                    "period=" + period +
                    ", status=" + status +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    public static class CastConfig {
        public String app_id;

        @NotNull
        @Override
        public String toString() {
            return "Cast{" +
                    "app_id=" + app_id +
                    '}';
        }
    }

    /**
     * engine is a primitive that starts at 1, so an instance whose engine is never assigned reads
     * 1 rather than 0.
     */
    public static class DownloaderConfig {
        public int engine = 1;

        @NotNull
        @Override
        public String toString() {
            return "Downloader{" +
                    "engine=" + engine +
                    '}';
        }
    }

    /**
     * Root of the consent tree reached from AdsConfig. It holds a cmp choice and its vendor
     * settings, three capping rules of the shared CappingConfig shape, a force rule, app-start and
     * privacy-settings options, placeholders, and three boxed Integer flags.
     */
    public static class ConsentConfig {

        public CmpConfig cmp;
        public CmpVendorConfig cmp_config;
        public CappingConfig consent_play;
        public CappingConfig consent_create;
        public CappingConfig consent_cmp;
        public ConsentForceConfig consent_force;
        public AppStartConsentConfig app_start;
        public PrivacySettingsConfig privacy_settings;
        public AdPlaceholderConfig ad_placeholder;
        public Integer status;
        public Integer agree_tcf_status;
        public Integer cmp_settings_alert;

        /**
         * The string covers every field except consent_force and ad_placeholder, so those two have
         * to be inspected directly.
         */
        @NonNull
        @Override
        public String toString() {
            return "ConsentConfig{" +
                    "cmp='" + cmp + '\'' +
                    ", cmp_config='" + cmp_config + '\'' +
                    ", consent_play=" + consent_play +
                    ", consent_create=" + consent_create +
                    ", consent_cmp=" + consent_cmp +
                    ", app_start=" + app_start +
                    ", privacy_settings=" + privacy_settings +
                    ", status=" + status +
                    ", agree_tcf_status=" + agree_tcf_status +
                    ", cmp_settings_alert=" + cmp_settings_alert +
                    '}';
        }

        /**
         * Shared shape for consent_play, consent_create and consent_cmp. Each of the six values is
         * a boxed Integer, so each rule can leave any of them unset on its own.
         */
        public static class CappingConfig {

            public Integer status;
            public Integer time;
            public Integer type;
            public Integer close_button;
            public Integer force_block;
            public Integer back_button;

            @NonNull
            @Override
            public String toString() {
                return "Capping{" +
                        "status=" + status +
                        ", time=" + time +
                        ", type=" + type +
                        ", close_button=" + close_button +
                        ", force_block=" + force_block +
                        ", back_button=" + back_button +
                        '}';
            }
        }

        public static class AdPlaceholderConfig {

            public String bottom;
            public String rectangle;

            @NonNull
            @Override
            public String toString() {
                return "AdPlaceholder{" +
                        "bottom='" + bottom + '\'' +
                        ", rectangle='" + rectangle + '\'' +
                        '}';
            }
        }

        /**
         * recollect is a Long, so unlike status it can hold values beyond the int range.
         */
        public static class ConsentForceConfig {

            public Integer status;
            public Long recollect;

            @NonNull
            @Override
            public String toString() {
                return "ConsentForce{" +
                        "status=" + status +
                        ", recollect=" + recollect +
                        '}';
            }
        }

        /**
         * Holds the same Integer options as CappingConfig except time, plus a placement string;
         * toString lists them in a different order from the declarations.
         */
        public static class AppStartConsentConfig {

            public Integer status;
            public Integer type;
            public Integer close_button;
            public Integer force_block;
            public Integer back_button;
            public String placement;

            @NonNull
            @Override
            public String toString() {
                return "AppStart{" +
                        "back_button=" + back_button +
                        ", close_button=" + close_button +
                        ", force_block=" + force_block +
                        ", status=" + status +
                        ", type=" + type +
                        ", placement=" + placement +
                        "}";
            }
        }

        /**
         * Three boxed Integer options, a subset of those in CappingConfig.
         */
        public static class PrivacySettingsConfig {

            public Integer close_button;
            public Integer back_button;
            public Integer force_block;

            @NonNull
            @Override
            public String toString() {
                return "PrivacySettings{" +
                        "close_button=" + close_button +
                        "back_button=" + back_button +
                        "force_block=" + force_block +
                        "}";
            }
        }

        /**
         * Holds one optional settings object per vendor. Both nested types keep vendors and
         * purposes as plain strings, and one of them adds a notice_id.
         */
        public static class CmpVendorConfig {

            public GoogleVendorConfig google;
            public DidomiVendorConfig didomi;

            public static class DidomiVendorConfig {
                public String notice_id;
                public String vendors;
                public String purposes;

                @NonNull
                @Override
                public String toString() {
                    return "Didomi{" +
                            "notice_id='" + notice_id + '\'' +
                            ", vendors='" + vendors + '\'' +
                            ", purposes='" + purposes + '\'' +
                            '}';
                }
            }

            public static class GoogleVendorConfig {
                public String vendors;
                public String purposes;

                @NonNull
                @Override
                public String toString() {
                    return "Google{" +
                            "vendors='" + vendors + '\'' +
                            ", purposes='" + purposes + '\'' +
                            '}';
                }
            }
        }

        /**
         * Target of ConsentConfig.cmp: a provider string and a boxed version number.
         */
        public static class CmpConfig {

            public String provider;
            public Integer version;

            @NonNull
            @Override
            public String toString() {
                return "Cmp{" +
                        "provider='" + provider + '\'' +
                        ", version=" + version +
                        '}';
            }
        }
    }

    /**
     * A single boxed status with no toString override.
     */
    public static class AppUpdateConfig {
        public Integer status;
    }

    public static class PremiumConfig {

        @SerializedName("title") public String title;
        @SerializedName("alt") public String alt;
        @SerializedName("action") public String action;
        @SerializedName("background") public String background;
        @SerializedName("image_url") public String image_url;
        @SerializedName("scale") public String scale;

        @NonNull
        @Override
        public String toString() {
            return "PremiumConfig{" +
                    "title='" + title + '\'' +
                    ", alt='" + alt + '\'' +
                    ", action='" + action + '\'' +
                    ", background='" + background + '\'' +
                    ", image_url='" + image_url + '\'' +
                    ", scale='" + scale + '\'' +
                    '}';
        }
    }

    /**
     * Used both for RemoteConfig.premium and by PremiumResponse, so a change here affects both
     * response types.
     */
    public static class PremiumContainer {
        public PremiumConfig image;

        @NonNull
        @Override
        public String toString() {
            return "Premium{" +
                    "image=" + image +
                    '}';
        }
    }

    /**
     * BadgesConfig uses this shape twice, for premium_tab and explore_buy_icon.
     */
    public static class BadgeConfig {

        public Long version;
        public Integer status;

        @NonNull
        @Override
        public String toString() {
            return "BadgeConfig{" +
                    "version=" + version +
                    ", status=" + status +
                    '}';
        }
    }

    public static class BadgesConfig {

        public BadgeConfig premium_tab;
        public BadgeConfig explore_buy_icon;

        @NonNull
        @Override
        public String toString() {
            return "Badges{" +
                    "premium_tab=" + premium_tab +
                    ", explore_buy_icon=" + explore_buy_icon +
                    '}';
        }
    }

    /**
     * Options reached through app_reset.ads: flags, a units sub-object and timing values.
     */
    public static class AppResetAds {

        @SerializedName("status")
        public Integer status;
        /**
         * The JSON key time binds to time_seconds, so renaming the field leaves the key unchanged;
         * AppResetReload repeats the same mapping.
         */
        @SerializedName("time")
        public Integer time_seconds;
        @SerializedName("when_playing")
        public Integer when_playing;
        @SerializedName("units")
        public AppRestartUnits units;
        @SerializedName("show_loader_for_interstitial")
        public Integer show_loader_for_interstitial;
        /**
         * timeout is the only Long in this class; every other number here is an Integer.
         */
        @SerializedName("timeout")
        public Long timeout;
        @SerializedName("permanent_timestamp")
        public Integer permanent_timestamp;

        @NonNull
        @Override
        public String toString() {
            return "AppResetAds{" +
                    "status=" + status +
                    ", time_seconds=" + time_seconds +
                    ", when_playing=" + when_playing +
                    ", units=" + units +
                    ", show_loader_for_interstitial=" + show_loader_for_interstitial +
                    ", timeout=" + timeout +
                    ", permanent_timestamp=" + permanent_timestamp +
                    '}';
        }
    }

    /**
     * Has the same status, time and when_playing keys as AppResetAds but none of its other
     * options, and has no toString override.
     */
    public static class AppResetReload {
        @SerializedName("status")
        public Integer status;
        @SerializedName("time")
        public Integer time_seconds;
        @SerializedName("when_playing")
        public Integer when_playing;
    }

    /**
     * Two boxed Integer options read from app_reset.ads.units.
     */
    public static class AppRestartUnits {

        @SerializedName("cache_interstitial")
        public Integer cache_interstitial;
        @SerializedName("use_resume_open_ad")
        public Integer use_resume_open_ad;

        @NonNull
        @Override
        public String toString() {
            return "AppRestartUnits{" +
                    "cache_interstitial=" + cache_interstitial +
                    ", use_resume_open_ad=" + use_resume_open_ad +
                    '}';
        }
    }

    /**
     * Splits app_reset into ads and reload parts, and either part may be null.
     */
    public static class AppResetConfigHolder {

        @SerializedName("ads")
        public AppResetAds ads;
        @SerializedName("reload")
        public AppResetReload reload;
    }

    /**
     * launch_timeout is a Long and overlay is a nested object.
     */
    public static class AppStartConfig {

        @SerializedName("launch_timeout")
        public Long launch_timeout;
        @SerializedName("overlay")
        public AppStartOverlay overlay;
    }

    /**
     * Here the JSON key time binds to time_ms, so the same key name maps to fields with different
     * names in different sections.
     */
    public static class AppStartOverlay {
        @SerializedName("status")
        public Integer status;
        @SerializedName("time")
        public Long time_ms;
    }

    /**
     * A single boxed status.
     */
    public static class BlogConfig {
        @SerializedName("status")
        public Integer status;
    }
}
