/*
 * Wraps a few Spotify Web API calls behind one shared instance that keeps a single set of request
 * headers, including the bearer token. The main flow searches a market for its top track, finds or
 * creates the playlist with the fixed name by paging through the user's playlists, and adds the
 * track's URI to it. It reports the outcome both as an ADD_RESULT code and through the optional
 * callback. The request helpers build URLs with buildUrl, send the shared headers, swallow
 * exceptions, and return null or false on failure, so callers decide outcomes from those values.
 */
package spotify.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hv.galsarel.data.api.proto.ApiResult;

import app.cover.ThreadUtils;

import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.model.Category;
import app.model.CategoryPage;
import app.model.Region2;
import app.model.SearchResponse2;
import app.model.Track;

import api.ApiConstants;
import api.RadioApi;
import api.RadioApi.QueryParam;

import http.HttpCall;
import http.RequestParams;

import logging2.Logger;

import model.named.NamedEntry;

import util.log.LogHelper;

import app.remote2.TokenData2;

public class SpotifyApi {

    /**
     * Return codes of findTrackAndAddToPlaylistSync. Each matches the callback called on the same
     * path: onSuccess, onError, onNoResults and onAuthNeed.
     */
    public static final int ADD_RESULT_SUCCESS = 1;
    public static final int ADD_RESULT_ERROR = 2;
    public static final int ADD_RESULT_NO_RESULTS = 3;
    public static final int ADD_RESULT_AUTH = 4;

    private final LogHelper.TagBuilder logger = LogHelper.create("SpotifyApi");

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static volatile SpotifyApi instance;
    /**
     * A cached pool reuses an idle thread or starts a new one for each request, so several adds
     * can run in parallel.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(ThreadUtils.createPriorityThreadFactory("Spotify Task"));

    /**
     * Sent with every request. setToken replaces only the Authorization entry and keeps the fixed
     * entries set in the constructor.
     */
    private LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    private SpotifyApi(@Nullable String accessToken) {
        headers.put(ApiConstants.USER_AGENT, RadioApi.getUserAgent());
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        setToken(accessToken);
    }

    /**
     * Every call overwrites the shared token, even when the instance already exists, so the latest
     * caller's token is used by requests built after this call.
     */
    public static SpotifyApi getInstance(@Nullable String accessToken) {
        synchronized (SpotifyApi.class) {
            if (instance == null) {
                instance = new SpotifyApi(accessToken);
            } else {
                instance.setToken(accessToken);
            }
            return instance;
        }
    }

    public void setToken(String accessToken) {
        headers.put("Authorization", "Bearer " + accessToken);
    }

    /**
     * Returns at once; the search, the playlist steps and every callback run on an executor
     * thread, not on the caller's.
     */
    public void findTrackAndAddToPlaylist(@NonNull Context context, @NonNull TrackRequest request, @Nullable SpotifyCallback callback) {
        executor.execute(() -> {
            findTrackAndAddToPlaylistSync(context, request, callback);
        });
    }

    /**
     * Searches for the top track, then adds it to the playlist named "Galsarel", creating that
     * playlist when none matches. On a 401, the token is regenerated once and the search retried.
     * Every path calls the callback.
     */
    public int findTrackAndAddToPlaylistSync(@NonNull Context context, @NonNull TrackRequest request, @Nullable SpotifyCallback callback) {
        // searchTrack returns null on any exception or unexpected status; that case skips
        // everything below and ends in the final onError.
        SearchResponse2 result = searchTrack(request.country, request.trackName);
        if (result != null) {
            if (result.isAuthNeeded()) {
                // If regeneration fails, control skips to onAuthNeed at the end of this branch.
                ApiResult<TokenData2> regResult = RadioApi.with(context).regenerateSpotifyAuthToken(request.regenerateToken);
                if (regResult.isSuccess()) {
                    TokenData2 tokenData = regResult.getData();
                    if (callback != null) {
                        // onTryReAuth fires after every successful regeneration, before the
                        // returned data is checked for an access token.
                        callback.onTryReAuth(tokenData);
                    }
                    // Without an access token, control falls through to onAuthNeed and
                    // ADD_RESULT_AUTH.
                    if (tokenData != null && tokenData.access_token != null) {
                        setToken(tokenData.access_token);

                        // Refresh
                        result = searchTrack(request.country, request.trackName);
                        // Only one retry is made: a second 401 or a failed request ends as an
                        // error, not as another auth request.
                        if (result == null || result.isAuthNeeded()) {
                            if (callback != null) {
                                callback.onError();
                            }
                            return ADD_RESULT_ERROR;
                        }
                        if (result.tracks == null || result.tracks.items == null || result.tracks.items.size() <= 0) {
                            if (callback != null) {
                                callback.onNoResults();
                            }
                            return ADD_RESULT_NO_RESULTS;
                        }

                        Track track = result.tracks.items.get(0);
                        Category playlist;
                        try {
                            // IllegalStateException means the playlist list could not be fetched
                            // and is mapped to an error. A null return means no playlist has the
                            // name.
                            playlist = findPlaylistByName(request.userId, "Galsarel");
                        } catch (IllegalStateException e) {
                            if (callback != null)
                                callback.onError();
                            return ADD_RESULT_ERROR;
                        }
                        if (playlist != null) {
                            if (addTracksToPlaylist(request.userId, playlist.id, track.uri)) {
                                if (callback != null)
                                    callback.onSuccess(track);
                                return ADD_RESULT_SUCCESS;
                            } else {
                                if (callback != null) {
                                    callback.onError();
                                }
                                return ADD_RESULT_ERROR;
                            }
                        } else {
                            // With no match, the playlist is created first; a creation response
                            // without an id counts as an error.
                            Category newPlaylist = createPlaylist(request.userId, new NamedEntry("Galsarel"));
                            if (newPlaylist != null && newPlaylist.id != null) {
                                if (addTracksToPlaylist(request.userId, newPlaylist.id, track.uri)) {
                                    if (callback != null)
                                        callback.onSuccess(track);
                                    return ADD_RESULT_SUCCESS;
                                } else {
                                    if (callback != null)
                                        callback.onError();
                                    return ADD_RESULT_ERROR;
                                }
                            } else {
                                if (callback != null)
                                    callback.onError();
                                return ADD_RESULT_ERROR;
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onAuthNeed();
                    }
                    return ADD_RESULT_AUTH;
                }

                if (callback != null) {
                    callback.onAuthNeed();
                }
                return ADD_RESULT_AUTH;
            }

            // First-try path: the same no-results, playlist and add steps as the retry branch,
            // plus a check on the track's URI.
            if (result.tracks == null || result.tracks.items == null || result.tracks.items.size() <= 0) {
                if (callback != null) {
                    callback.onNoResults();
                }
                return ADD_RESULT_NO_RESULTS;
            }

            Track track = result.tracks.items.get(0);
            // A missing or empty URI cannot be added, so it is logged and reported as an error.
            if (track == null || TextUtils.isEmpty(track.uri)) {
                Logger.log("SpotifyAPI: Invalid track=" + track);
                if (callback != null)
                    callback.onError();
                return ADD_RESULT_ERROR;
            }

            Category playlist;
            try {
                playlist = findPlaylistByName(request.userId, "Galsarel");
            } catch (IllegalStateException e) {
                if (callback != null)
                    callback.onError();
                return ADD_RESULT_ERROR;
            }
            if (playlist != null) {
                if (addTracksToPlaylist(request.userId, playlist.id, track.uri)) {
                    if (callback != null)
                        callback.onSuccess(track);
                    return ADD_RESULT_SUCCESS;
                } else {
                    if (callback != null)
                        callback.onError();
                    return ADD_RESULT_ERROR;
                }
            } else {
                Category newPlaylist = createPlaylist(request.userId, new NamedEntry("Galsarel"));
                if (newPlaylist != null && newPlaylist.id != null) {
                    if (addTracksToPlaylist(request.userId, newPlaylist.id, track.uri)) {
                        if (callback != null)
                            callback.onSuccess(track);
                        return ADD_RESULT_SUCCESS;
                    } else {
                        if (callback != null)
                            callback.onError();
                        return ADD_RESULT_ERROR;
                    }
                } else {
                    if (callback != null)
                        callback.onError();
                    return ADD_RESULT_ERROR;
                }
            }
        }

        // Reached only when the first search returned null.
        if (callback != null) {
            callback.onError();
        }
        return ADD_RESULT_ERROR;
    }

    /**
     * Gets the me endpoint parsed as Region2, or null on any failure.
     */
    public @Nullable Region2 me() {
        return getJson(buildUrl("me"), Region2.class);
    }

    /**
     * Asks for a single result (limit 1, offset 0), so items holds at most the top match.
     */
    private @Nullable SearchResponse2 searchTrack(@NonNull String market, @NonNull String query) {
        HttpCall httpCall = new HttpCall.HttpCallBuilder()
                .url(buildUrl("search",
                        new QueryParam("type", "track"),
                        new QueryParam("limit", "1"),
                        new QueryParam("offset", "0"),
                        new QueryParam("market", market),
                        new QueryParam("q", query)
                ))
                .headers(headers)
                .build();

        try {
            httpCall.execute();
            // A missing response code becomes 0. Like any status other than 200, 201, 204 or 401,
            // it leads to the null return below.
            int code = httpCall.getResponseCode() != null ? httpCall.getResponseCode() : 0;
            if (code == 200 || code == 201 || code == 204) {
                return httpCall.parseJson(SearchResponse2.class);
            } else if (code == 401) {
                // A 401 returns a response built with true instead of null, so the caller can tell
                // an auth failure from other failures.
                SearchResponse2 response = new SearchResponse2(true);
                return response;
            }
        } catch (Exception e) {
        } finally {
            // close runs on every path, including after parseJson has returned.
            httpCall.close();
        }

        return null;
    }

    /**
     * The URI goes in the uris query parameter, and the body only sets the JSON content type. A
     * 200, 201 or 204 counts as added; any other status or an exception returns false.
     */
    private boolean addTracksToPlaylist(@NonNull String userId, @NonNull String playlistId, @NonNull String trackId) {
        HttpCall httpCall = new HttpCall.HttpCallBuilder()
                .url(buildUrl("users/" + userId + "/playlists/" + playlistId + "/tracks", new QueryParam("uris", trackId)))
                .headers(headers)
                .body(new RequestParams().contentType("application/json"))
                .build();

        try {
            httpCall.execute();
            int code = httpCall.getResponseCode() != null ? httpCall.getResponseCode() : 0;
            if (code == 200 || code == 201 || code == 204) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            httpCall.close();
        }

        return false;
    }

    /**
     * limit and offset are sent as decimal strings; the result is null whenever getJson fails.
     */
    private CategoryPage getPlaylistsPage(@NonNull String userId, int limit, int offset) {
        return getJson(buildUrl("users/" + userId + "/playlists", new QueryParam("limit", limit + ""), new QueryParam("offset", offset + "")), CategoryPage.class);
    }

    /**
     * Pages through the playlists 5 at a time, using the total from the first page only. Example:
     * total 12 fetches offsets 0, 5 and 10, then stops at 15. A failed page fetch throws
     * IllegalStateException.
     */
    private @Nullable Category findPlaylistByName(@NonNull String userId, @NonNull String name) {

        CategoryPage page = getPlaylistsPage(userId, 5, 0);
        // A page flagged as needing auth is treated the same as a failed fetch.
        if (page == null || page.isAuthNeeded()) {
            throw new IllegalStateException("Playlist page unavailable");
        }

        final int limit = 5;
        int total = page.total;
        int offset = 0;
        // The loop exits on its own only when a later page fetch returns null, which reaches the
        // throw below.
        while (page != null) {
            // An empty page ends the search with no match, even when total reports more playlists.
            if (page.items == null || page.items.size() <= 0) {
                return null;
            }
            for (Category curr : page.items) {
                if (curr != null && curr.name != null && curr.name.equals(name)) {
                    return curr;
                }
            }

            offset += limit;
            if (offset >= total) {
                return null;
            }

            page = getPlaylistsPage(userId, 5, offset);
        }

        // Reached only when a page after the first could not be fetched.
        throw new IllegalStateException("Playlist page unavailable");
    }

    /**
     * Posts the entry serialized with nulls kept, so unset fields go out as JSON null. The
     * response is parsed whatever its status, and any exception gives null.
     */
    private Category createPlaylist(@NonNull String userId, @NonNull NamedEntry entry) {
        HttpCall httpCall = new HttpCall.HttpCallBuilder()
                .url(buildUrl("users/" + userId + "/playlists"))
                .headers(headers)
                .body(new RequestParams().json().body(new GsonBuilder().serializeNulls().create().toJson(entry)))
                .build();

        try {
            httpCall.execute();
            return httpCall.parseJson(Category.class);
        } catch (Exception e) {
        } finally {
            httpCall.close();
        }

        return null;
    }

    // Utils

    private <T> @Nullable T getJson(@NonNull String url, Class<T> classOfT) {
        // Unlike the other helpers, success is judged by isSuccess and the body is read with a new
        // Gson. It finishes with closeStreams rather than close.
        HttpCall httpCall = new HttpCall.HttpCallBuilder()
                .url(url)
                .headers(headers)
                .build();

        try {
            httpCall.execute();
            if (httpCall.isSuccess()) {
                return new Gson().fromJson(new InputStreamReader(httpCall.getInputStream()), classOfT);
            }
        } catch (Exception e) {
        } finally {
            httpCall.closeStreams();
        }

        return null;
    }

    static String buildUrl(String path, QueryParam... params) {
        StringBuilder sb = new StringBuilder("https://api.spotify.com/v1/" + path);
        if (params != null && params.length > 0) {
            sb.append("?");
            for (QueryParam param : params) {
                try {
                    sb.append(URLEncoder.encode(param.key, "UTF-8"))
                            .append("=")
                            .append(URLEncoder.encode(param.value, "UTF-8"))
                            .append("&");
                } catch (Exception ignore) {}
            }

            // Drops the last character, which is the & after the final pair. If every pair failed
            // to encode, it drops the ? instead.
            sb = new StringBuilder(sb.substring(0, sb.length() - 1));
        }

        return sb.toString();
    }

    /**
     * Inputs for one add: country is the search market, trackName the query, userId the playlist
     * owner, and regenerateToken is passed to token regeneration after a 401. uuid is not read in
     * this class.
     */
    public static class TrackRequest {
        public String uuid;
        public String userId;
        public String regenerateToken;
        public String country;
        public String trackName;
    }

    /**
     * Each add calls exactly one of onSuccess, onAuthNeed, onNoResults or onError, sometimes
     * preceded by onTryReAuth.
     */
    public interface SpotifyCallback {

        void onSuccess(Track track);
        void onAuthNeed();
        void onNoResults();
        void onError();
        void onTryReAuth(TokenData2 tokenData);
    }
}
