/*
 * Runs search queries against the app's own API off the caller's thread and hands each outcome to
 * a callback as a SearchResult built from the response list and its success flag.
 */
package com.hv.galsarel.proto.search.engine;

import android.content.Context;

import androidx.annotation.Nullable;

import api.RadioApi;

import app.cover.ThreadUtils;

import app.remote2.JsonListResponse;

import com.hv.galsarel.data.api.proto.ApiResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.log.LogHelper;

public class InternalSearchEngine implements SearchEngine {

    private final LogHelper.TagBuilder logger = LogHelper.create("SearchEngineInternalImpl");
    /**
     * Cached pool, so concurrent queries each get a thread; callbacks can arrive in a different
     * order than the queries were issued, and always arrive on a pool thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(ThreadUtils.createPriorityThreadFactory("Internal Search Task"));
    private final RadioApi apiClient;

    /**
     * Package-private, so instances come from classes in this package such as SearchManager.
     */
    InternalSearchEngine(Context context) {
        this.apiClient = RadioApi.with(context);
    }

    @Override
    public void queryAsync(@Nullable String query, @Nullable SearchResultCallback callback) {
        executor.execute(() -> {
            ApiResult search = apiClient.getModernSearchQuery(query);
            // A null callback still sends the request; the result is simply dropped.
            if (callback != null) {
                callback.onResult(new SearchResult((JsonListResponse) search.getData(), search.isSuccess()));
            }
        });
    }
}
