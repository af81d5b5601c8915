/*
 * Wraps the Spotify Web API in one shared instance. It owns a Retrofit service built on a client
 * whose interceptor adds a bearer token. The public entry points are me(), a blocking profile
 * fetch, and findTrackAndAddToPlaylist. That method runs in an AsyncTask: it searches for a track,
 * and on a 401 it gets a new token through RadioAPI and rebuilds the service. It then finds or
 * creates the user's "Galsarel" playlist by paging and adds the first hit. Each private helper
 * makes a synchronous call and turns failure into null, false or an auth-needed marker, so they
 * must run off the main thread.
 */
package com.hv.galsarel.data.spotify;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.g;
import com.belritra.console.a_2;
import com.hv.galsarel.data.api.ApiManager;
import com.hv.galsarel.data.api.RadioAPI;
import com.hv.galsarel.data.api.responses.SpotifyTokenResponse;
import com.hv.galsarel.data.spotify.posts.PostUserPlayList;
import com.hv.galsarel.data.spotify.responses.MeResponse;
import com.hv.galsarel.data.spotify.responses.SearchResponse;
import com.hv.galsarel.data.spotify.responses.SearchTrackItem;
import com.hv.galsarel.data.spotify.responses.UserAddToPlayListResponse;
import com.hv.galsarel.data.spotify.responses.UserPlayListItem;
import com.hv.galsarel.data.spotify.responses.UserPlayListResponse;

import okhttp3.w;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SpotifyAPI implements ApiManager.ApiClient {

    /**
     * Base for every service path. SpotifyAPIInterceptor also hard-codes this host when it
     * rewrites search URLs, so the two must change together.
     */
    static final String API_BASE_URL = "https://api.spotify.com/v1/";

    /**
     * Created lazily and then kept; a new token rebuilds its internals in place instead of
     * replacing the instance.
     */
    private static SpotifyAPI sInstance;

    public static SpotifyAPI getInstance() {
        if (sInstance == null) {
            sInstance = new SpotifyAPI();
        }
        return sInstance;
    }

    /**
     * A first call builds the instance with this token. Later calls go through setToken, which
     * reruns init() so the new token is sent from the next request on. A null or empty token
     * yields requests without an Authorization header.
     */
    public static SpotifyAPI getInstance(@Nullable String token) {
        if (sInstance == null) {
            sInstance = new SpotifyAPI(token);
        } else {
            sInstance.setToken(token);
        }
        return sInstance;
    }

    /**
     * Client handed to Retrofit; init() and updateClient() replace it, and getCurrentClient()
     * exposes it to ApiManager.
     */
    private w client;

    /**
     * Retrofit proxy used by every call, rebuilt whenever the client or token changes.
     */
    private SpotifyAPIService mSpotifyAPIService;

    private SpotifyAPI() {
        init(null);
    }

    private SpotifyAPI(@Nullable String token) {
        init(token);
    }

    /**
     * Builds a new client with one interceptor holding the token, then a Retrofit service on it
     * with a Gson converter. It registers this instance with ApiManager only when
     * ApiManager.getInstance() returns one. This runs on every token change, so registration
     * happens again each time.
     */
    private void init(@Nullable String token) {
        client = new w.a_2()
                .a(new SpotifyAPIInterceptor(token))
                .a();

        mSpotifyAPIService = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new g().a().c()))
                .client(client)
                .baseUrl(API_BASE_URL)
                .build()
                .create(SpotifyAPIService.class);

        ApiManager am = ApiManager.getInstance();
        if (am != null) {
            am.registerClient(this);
        }
    }

    @Override
    public w getCurrentClient() {
        return client;
    }

    /**
     * Rebuilds the service with the same converter and base URL around the supplied client, so
     * every later call goes through it.
     */
    @Override
    public void updateClient(w newClient) {
        client = newClient;

        mSpotifyAPIService = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new g().a().c()))
                .client(client)
                .baseUrl(API_BASE_URL)
                .build()
                .create(SpotifyAPIService.class);
    }

    @Override
    public int getClientType() {
        return 0;
    }

    /**
     * The interceptor has no setter and keeps its token from construction, so changing the token
     * means building a new client and service.
     */
    public void setToken(String token) {
        init(token);
    }

    /**
     * Blocking call that returns the parsed body only on a 2xx status. Any other status, an
     * exception or a cancelled call gives null, and a 401 is not told apart from other failures.
     */
    @Nullable
    public MeResponse me() {
        MeResponse res = null;
        Call<MeResponse> mCall = mSpotifyAPIService.me();
        try {
            Response<MeResponse> resp = mCall.execute();
            if (resp.isSuccessful()) {
                res = resp.body();
            }
        } catch (Exception ignore) {

        }

        if (mCall.isCanceled()) {
            res = null;
        }

        return res;
    }

    /**
     * Outcome callbacks for findTrackAndAddToPlaylist, invoked on the background thread. Each
     * branch of the flow ends in one of onError, onNoResults, onSuccess or onAuthNeed. onTryReAuth
     * comes first whenever a token refresh returned a response.
     */
    public interface OnSpotifyAdd {
        void onError();
        void onNoResults();
        void onSuccess(SearchTrackItem track);
        void onAuthNeed();
        void onTryReAuth(SpotifyTokenResponse tokenResponse);
    }

    /**
     * Runs the whole flow in an AsyncTask, so the method returns at once and the blocking helpers
     * stay off the caller's thread. country is sent as the search market and trackName as the
     * query. Only the first match is used, because the search asks for one result.
     */
    public void findTrackAndAddToPlaylist(@NonNull final Context ctx, @NonNull final AddToPlayListParams params, @Nullable final OnSpotifyAdd callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SearchResponse search = searchTrack(params.country, params.trackName);

                if (search != null) {
                    // A 401 on search gets exactly one token refresh and one retry. A 401 on the
                    // retry is reported as onError, not as another refresh.
                    if (search.isAuthNeeded()) {
                        // Blocking token refresh, which is why this code must stay inside
                        // doInBackground.
                        SpotifyTokenResponse tokenResponse = RadioAPI.withNonAsync(ctx)
                                .regenerateSpotifyAuthToken(params.regenerateToken);
                        if (tokenResponse != null) {

                            if (callback != null) {
                                // This is reported before access_token is checked, so a refresh
                                // result without a token still reaches the caller, and onAuthNeed
                                // follows.
                                callback.onTryReAuth(tokenResponse);
                            }

                            if (tokenResponse.access_token != null) {
                                // Swaps the shared client and service to the new token, which
                                // affects every later user of this instance, not just this retry.
                                init(tokenResponse.access_token);

                                SearchResponse searchAfterAuth = searchTrack(params.country, params.trackName);
                                if (searchAfterAuth != null && !searchAfterAuth.isAuthNeeded()) {
                                    if (searchAfterAuth.tracks != null && searchAfterAuth.tracks.items != null && searchAfterAuth.tracks.items.size() > 0) {
                                        SearchTrackItem track = searchAfterAuth.tracks.items.get(0);
                                        UserPlayListItem playList;
                                        try {
                                            // The lookup throws IllegalStateException when a page
                                            // fails or needs auth. That ends the run with onError,
                                            // so a failed lookup never leads to creating the
                                            // playlist the way "not found" does.
                                            playList = findPlayListByName(params.userId, "Galsarel");
                                        } catch (IllegalStateException e) {
                                            if (callback != null) {
                                                callback.onError();
                                            }
                                            return null;
                                        }
                                        if (playList != null) {
                                            if (addToUserPlayList(params.userId, playList.id, track.uri)) {
                                                if (callback != null) {
                                                    callback.onSuccess(track);
                                                }
                                            } else {
                                                if (callback != null) {
                                                    callback.onError();
                                                }
                                            }
                                        } else {
                                            // No playlist has this exact name, so one is created
                                            // and the track is added under the new playlist's id.
                                            // A failed create or a failed add ends in onError.
                                            UserPlayListItem newListObject = createUserPlayList(params.userId, new PostUserPlayList("Galsarel"));
                                            if (newListObject != null) {
                                                if (addToUserPlayList(params.userId, newListObject.id, track.uri)) {
                                                    if (callback != null) {
                                                        callback.onSuccess(track);
                                                    }
                                                } else {
                                                    if (callback != null) {
                                                        callback.onError();
                                                    }
                                                }
                                            } else {
                                                if (callback != null) {
                                                    callback.onError();
                                                }
                                            }
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onNoResults();
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onAuthNeed();
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onAuthNeed();
                            }
                        }
                    } else if (search.tracks != null && search.tracks.items != null && search.tracks.items.size() > 0) {
                        SearchTrackItem track = search.tracks.items.get(0);
                        UserPlayListItem playList;
                        try {
                            playList = findPlayListByName(params.userId, "Galsarel");
                        } catch (IllegalStateException e) {
                            if (callback != null) {
                                callback.onError();
                            }
                            return null;
                        }
                        if (playList != null) {
                            if (addToUserPlayList(params.userId, playList.id, track.uri)) {
                                if (callback != null) {
                                    callback.onSuccess(track);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError();
                                }
                            }
                        } else {
                            UserPlayListItem newListObject = createUserPlayList(params.userId, new PostUserPlayList("Galsarel"));
                            if (newListObject != null) {
                                if (addToUserPlayList(params.userId, newListObject.id, track.uri)) {
                                    if (callback != null) {
                                        callback.onSuccess(track);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError();
                                }
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onNoResults();
                        }
                    }
                } else {
                    // search is null after an exception or any error status other than 401.
                    if (callback != null) {
                        callback.onError();
                    }
                }

                return null;
            }
        }.execute();
    }

    /**
     * Returns the body on 2xx, and on 401 a SearchResponse built with true, which the caller tests
     * through isAuthNeeded(). Other statuses and exceptions give null. The request URL and the
     * body are passed to a_2.a along the way.
     */
    @Nullable
    private SearchResponse searchTrack(@NonNull String country, @NonNull String query) {
        SearchResponse res = null;
        Call<SearchResponse> call = mSpotifyAPIService.searchTrack(country, query);
        try {
            Call<SearchResponse> mCall = call;
            a_2.a("SpotifyAPI.URL: " + mCall.request().a());
            Response<SearchResponse> resp = mCall.execute();
            if (resp.isSuccessful()) {
                SearchResponse r = resp.body();

                a_2.a("SpotifyAPI.error: " + r);
                res = resp.body();
            } else if (resp.code() == 401) {
                res = new SearchResponse(true);
            }
        } catch (Exception ignore) {

        }

        return res;
    }

    /**
     * Pages through the user's playlists five per request and returns the first whose name matches
     * exactly and case-sensitively, or null once all pages are seen. With total 12, offsets 0, 5
     * and 10 are fetched; the offset then becomes 15, which is not below 12, so the loop ends. An
     * empty first page also returns null. A failed or 401 page throws IllegalStateException
     * instead.
     */
    @Nullable
    private UserPlayListItem findPlayListByName(@NonNull String userId, @NonNull String plsName) {
        UserPlayListResponse userLists = getUserPlayLists(userId, 5, 0);
        if (userLists != null && !userLists.isAuthNeeded()) {
            boolean end = false;
            // total is read from the first page only; later pages' totals are ignored.
            int total = userLists.total;
            int offset = 0;
            // page through the user's playlists, 5 at a time
            while (userLists != null && userLists.items != null && userLists.items.size() > 0 && !end) {
                for (UserPlayListItem pls : userLists.items) {
                    if (pls.name.equals(plsName)) {
                        return pls;
                    }
                }

                offset = offset + 5;
                if (offset < total) {
                    userLists = getUserPlayLists(userId, 5, offset);
                    if (userLists == null || userLists.isAuthNeeded()) {
                        throw new IllegalStateException("Playlist lookup failed");
                    }
                } else {
                    end = true;
                }
            }
        } else {
            throw new IllegalStateException("Playlist lookup failed");
        }

        return null;
    }

    /**
     * Same result convention as searchTrack: the body on 2xx, an auth-needed marker on 401, and
     * null for other statuses or exceptions.
     */
    private UserPlayListResponse getUserPlayLists(@NonNull String userId, int limit, int offset) {
        UserPlayListResponse res = null;

        Call<UserPlayListResponse> mCall = mSpotifyAPIService.getUserPlayLists(userId, limit, offset);
        try {
            Response<UserPlayListResponse> resp = mCall.execute();
            if (resp.isSuccessful()) {
                res = resp.body();
            } else if (resp.code() == 401) {
                res = new UserPlayListResponse(true);
            }
        } catch (Exception ignore) {

        }

        return res;
    }

    /**
     * Blocking add of one track URI. It returns true only for status 200, 201 or 204, and false
     * for any other status or an exception.
     */
    private boolean addToUserPlayList(@NonNull String userId, @NonNull String playlistId, @NonNull String trackUri) {
        Call<UserAddToPlayListResponse> mCall = mSpotifyAPIService.addToUserPlayList(userId, playlistId, trackUri);
        try {
            Response<UserAddToPlayListResponse> resp = mCall.execute();
            return resp.code() == 200 || resp.code() == 201 || resp.code() == 204;
        } catch (Exception ignore) {

        }

        return false;
    }

    /**
     * Blocking create that returns the new playlist, whose id is then used for the add, on 2xx.
     * Any other result gives null, and a 401 is not told apart from other failures.
     */
    private UserPlayListItem createUserPlayList(@NonNull String userId, @NonNull PostUserPlayList playList) {
        UserPlayListItem res = null;

        Call<UserPlayListItem> mCall = mSpotifyAPIService.createUserPlayList(userId, playList);
        try {
            Response<UserPlayListItem> resp = mCall.execute();
            if (resp.isSuccessful()) {
                res = resp.body();
            }
        } catch (Exception ignore) {

        }

        return res;
    }

    /**
     * Inputs for findTrackAndAddToPlaylist: regenerateToken goes to the token refresh, userId
     * fills the playlist paths, and country and trackName drive the search.
     */
    public static class AddToPlayListParams {
        public String uuid;
        public String regenerateToken;
        public String userId;
        public String country;
        public String trackName;
    }

}
