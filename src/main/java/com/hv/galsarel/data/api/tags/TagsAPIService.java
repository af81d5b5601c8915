/*
 * Declares one Retrofit POST to "log/tags" whose SendTagData body goes through TagsAPI's Gson
 * converter, with two fixed custom headers attached.
 */
package com.hv.galsarel.data.api.tags;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface TagsAPIService {

    @POST("log/tags")
    @Headers({
            "X-App-Retry-Count: 2",
            "X-App-Retry-Sleep: 250",
    })
    Call<SendTagResponse> sendTag(@Body SendTagData sendTagData);

}
