/*
 * Carries a synced configuration in optional sections: an initial station id, the search provider,
 * a request interval, ad settings and feature flags. Any section may be null. getSearchProvider
 * reduces the provider text to one of two known constants. toString prints only the sections that
 * are present.
 */
package com.hv.galsarel.data.api.responses;

import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.hv.galsarel.data.api.base.ApiResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConfigSyncResponse extends ApiResponse {

    /**
     * These are the accepted provider values. The default is the same string as the algolia value,
     * so missing or unknown input ends up on that provider.
     */
    public static final String SEARCH_PROVIDER_NATIVE = "internal";
    public static final String SEARCH_PROVIDER_ALGOLIA = "algolia";
    public static final String SEARCH_PROVIDER_DEFAULT = "algolia";

    /**
     * Restricts annotated strings to the two provider constants during compile-time checks only,
     * because SOURCE retention keeps the annotation out of the class file.
     */
    @StringDef({ConfigSyncResponse.SEARCH_PROVIDER_NATIVE, ConfigSyncResponse.SEARCH_PROVIDER_ALGOLIA})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchProvider {}

    /**
     * Maps null and any unrecognised string to the default. "internal" gives internal, "algolia"
     * gives algolia, and a value such as "other" gives algolia.
     */
    @SearchProvider
    public static String parseSearchProvider(@Nullable String value) {
        if (value == null) {
            return SEARCH_PROVIDER_DEFAULT;
        }
        switch (value) {
            case SEARCH_PROVIDER_ALGOLIA:
                return SEARCH_PROVIDER_ALGOLIA;
            case SEARCH_PROVIDER_NATIVE:
                return SEARCH_PROVIDER_NATIVE;
            default:
                return ConfigSyncResponse.SEARCH_PROVIDER_DEFAULT;
        }
    }

    /**
     * A missing search section passes null, which yields the default provider.
     */
    @SearchProvider
    public String getSearchProvider() {
        return parseSearchProvider(search != null ? search.provider : null);
    }

    public Init init;
    public class Init {
        public Long station_id;
    }

    public Search search;
    public class Search {
        public String provider;
    }

    public Requests requests;
    public class Requests {
        public int interval;
    }

    public AdsConfig ads;
    public class AdsConfig {
        public class CappingConfig {
            public int interstitial;
        }
        public CappingConfig capping;
        public int init = 1;
    }

    public Features features;
    public class Features {
        public Boolean lrp;

        @Override
        public String toString() {
            return "" + lrp + "}";
        }
    }

    /**
     * A comma goes before a section only when something already follows the opening brace. For
     * example, with search set to algolia, requests set to interval 30 and the rest null, the
     * result is {search:{provider=algolia},requests:{interval=30}}.
     */
    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder("{");

        if (ads != null) {
            text.append("");
            text.append("init=").append(ads.init);
            if (ads.capping != null) {
                text.append(", capping:{interstitial=").append(ads.capping.interstitial).append("}");
            }
            text.append("}");
        }

        if (search != null) {
            if (text.length() > 1) {
                text.append(",");
            }
            text.append("search:{provider=").append(search.provider).append("}");
        }

        if (requests != null) {
            if (text.length() > 1) {
                text.append(",");
            }
            text.append("requests:{interval=").append(requests.interval).append("}");
        }

        if (init != null) {
            if (text.length() > 1) {
                text.append(",");
            }
            text.append("init:{station_id=").append(init.station_id).append("}");
        }

        if (features != null) {
            if (text.length() > 1) {
                text.append(",");
            }
            text.append("features:{lrp=").append(features.lrp).append("}");
        }

        text.append("}");

        return text.toString();
    }
}
