/*
 * Callback contract that receives the parsed response body when an APITask request succeeds.
 */
package com.hv.galsarel.data.spotify.proto;

public interface APITaskSuccess<T> {
    void onSuccess(T body);
}
