/*
 * Immutable outcome of one search: the response list, which may be null, and whether the request
 * succeeded.
 */
package com.hv.galsarel.proto.search.engine;

import androidx.annotation.Nullable;

import app.remote2.JsonListResponse;

public class SearchResult {
    private final boolean success;
    private final JsonListResponse data;

    public SearchResult(JsonListResponse data, boolean success) {
        this.success = success;
        this.data = data;
    }

    @Nullable
    public JsonListResponse getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }
}
