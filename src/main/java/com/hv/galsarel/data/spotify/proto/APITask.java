/*
 * Runs one Retrofit request asynchronously and sends its outcome to optional listeners. A subclass
 * supplies the Call through getCall, the caller chains onSuccess and onError, and then calls
 * execute. A response outside the 2xx range and a transport failure both go to the error listener;
 * only a successful response passes its body to the success listener. Listeners are read when
 * Retrofit delivers the callback, not when execute is called.
 */
package com.hv.galsarel.data.spotify.proto;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps a single Retrofit call created on the first execute; as with any Retrofit Call, it can be
 * enqueued only once.
 */
public abstract class APITask<T> {

    private Call<T> mCall;
    private APITaskSuccess<T> mAPITaskSuccess;
    private APITaskError mAPITaskError;

    public APITask<T> onSuccess(APITaskSuccess<T> successListener) {
        mAPITaskSuccess = successListener;
        return this;
    }

    public APITask<T> onError(APITaskError errorListener) {
        mAPITaskError = errorListener;
        return this;
    }

    public APITask<T> execute() {
        // getCall is asked only once per task; later execute calls reuse the stored Call.
        if (mCall == null) {
            mCall = getCall();
        }
        mCall.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    if (mAPITaskSuccess != null) {
                        mAPITaskSuccess.onSuccess(response.body());
                    }
                } else {
                    // A response outside the 2xx range is turned into a generic RuntimeException,
                    // so the listener gets neither the status code nor the error body.
                    if (mAPITaskError != null) {
                        mAPITaskError.onError(new RuntimeException("Response not success"));
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (mAPITaskError != null) {
                    mAPITaskError.onError(t);
                }
            }
        });
        return this;
    }

    /**
     * Before the first execute no Call exists, so this does nothing.
     */
    public void cancel() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    public abstract Call<T> getCall();
}
