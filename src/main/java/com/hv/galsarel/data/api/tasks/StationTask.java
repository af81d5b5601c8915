/*
 * Supplies RadioAPITask with a Call for one station. A fresh mService.getStation(id) is built on
 * each getCall, and a null id is passed on as given.
 */
package com.hv.galsarel.data.api.tasks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hv.galsarel.data.api.RadioAPIService;
import com.hv.galsarel.data.api.proto.RadioAPITask;
import com.hv.galsarel.data.api.responses.StationResponse;

import retrofit2.Call;

public class StationTask extends RadioAPITask<StationResponse> {

    private RadioAPIService mService;
    private Long id;

    public StationTask(@NonNull RadioAPIService service, @Nullable Long id) {
        mService = service;
        this.id = id;
    }

    @NonNull
    @Override
    public Call<StationResponse> getCall() {
        return mService.getStation(id);
    }
}
