/*
 * Declares the Retrofit endpoints that SpotifyAPI calls synchronously, each path resolved against
 * its base URL and each response parsed by the Gson converter.
 */
package com.hv.galsarel.data.spotify;

import com.hv.galsarel.data.spotify.posts.PostUserPlayList;
import com.hv.galsarel.data.spotify.responses.MeResponse;
import com.hv.galsarel.data.spotify.responses.SearchResponse;
import com.hv.galsarel.data.spotify.responses.UserAddToPlayListResponse;
import com.hv.galsarel.data.spotify.responses.UserPlayListItem;
import com.hv.galsarel.data.spotify.responses.UserPlayListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SpotifyAPIService {

    @GET("me")
    Call<MeResponse> me();

    /**
     * The fixed limit=1 means a search returns at most one track, which is why the caller reads
     * only the first item.
     */
    @GET("search?type=track&limit=1&offset=0")
    Call<SearchResponse> searchTrack(@Query("market") String country, @Query("q") String query);

    @GET("users/{user_id}/playlists")
    Call<UserPlayListResponse> getUserPlayLists(@Path("user_id") String userId, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * The track URI goes in the uris query string, not in a request body.
     */
    @POST("users/{user_id}/playlists/{playlist_id}/tracks")
    Call<UserAddToPlayListResponse> addToUserPlayList(@Path("user_id") String userId,
                                                      @Path("playlist_id") String playlistId,
                                                      @Query("uris") String trackUri);

    /**
     * The body is the PostUserPlayList that SpotifyAPI builds from the playlist name, and the
     * response is read as the created playlist item.
     */
    @POST("users/{user_id}/playlists")
    Call<UserPlayListItem> createUserPlayList(@Path("user_id") String userId,
                                              @Body PostUserPlayList playList);

}
