/*
 * Plugs the service's me endpoint into APITask: getCall builds that request, and APITask's
 * execute, listeners and cancel then act on it.
 */
package com.hv.galsarel.data.spotify.tasks;

import com.hv.galsarel.data.spotify.SpotifyAPIService;
import com.hv.galsarel.data.spotify.proto.APITask;
import com.hv.galsarel.data.spotify.responses.MeResponse;

import retrofit2.Call;

public class MeTask extends APITask<MeResponse> {

    private SpotifyAPIService mService;

    public MeTask(SpotifyAPIService service) {
        mService = service;
    }

    @Override
    public Call<MeResponse> getCall() {
        // A new Call is built on every invocation, but APITask asks for one only on its first
        // execute.
        return mService.me();
    }

}
