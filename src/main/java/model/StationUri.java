package model;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.storage.Station;

/**
 * A station's uri (the item the sync sends), and the helpers for uris. A station uri is
 * "galsarel:" followed by the station id the API knows; a station the user added by its stream
 * URL has "galsarel:user?url=..&name=.." and is unknown to the API.
 */
public class StationUri {

    private static final String SCHEME = "galsarel:";
    private static final String USER_PREFIX = SCHEME + "user?";

    public String uri;

    /**
     * Copies only the uri; all other station data is dropped.
     */
    @NonNull
    public static StationUri fromStationsItem(@NonNull Station station) {
        StationUri stationUri = new StationUri();
        stationUri.uri = station.uri;
        return stationUri;
    }

    /**
     * The uri of a station the user adds by its stream URL: the same pair gives the same uri.
     */
    @NonNull
    public static String createUri(@NonNull String streamUrl, @NonNull String name) {
        return USER_PREFIX + "url=" + Uri.encode(streamUrl) + "&name=" + Uri.encode(name);
    }

    public static boolean isUserLocal(@Nullable String uri) {
        return uri != null && uri.startsWith(USER_PREFIX);
    }

    public static boolean hasStreamUrl(@Nullable String uri) {
        return isUserLocal(uri);
    }

    public static boolean isLocal(@Nullable String uri) {
        return isUserLocal(uri);
    }

    public static boolean isLocalUri(@Nullable String uri) {
        return isUserLocal(uri);
    }

    public static boolean isCustomUri(@Nullable String uri) {
        return isUserLocal(uri);
    }

    /**
     * The station id the API knows: the uri without its "galsarel:" scheme.
     */
    @Nullable
    public static String normalize(@Nullable String uri) {
        if (uri != null && uri.startsWith(SCHEME)) {
            return uri.substring(SCHEME.length());
        }
        return TextUtils.isEmpty(uri) ? null : uri;
    }

    @Nullable
    public static String cleanUri(@Nullable String uri) {
        return normalize(uri);
    }

    @Nullable
    public static String toStationId(@Nullable String uri) {
        return normalize(uri);
    }

    @Nullable
    public static String getHashId(@Nullable String uri) {
        return normalize(uri);
    }
}
