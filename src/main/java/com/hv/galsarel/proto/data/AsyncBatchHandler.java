/*
 * Every instance shares one static single-thread executor, so batches from all handlers run one at
 * a time, in the order they were started. An exception from applyBatch is logged and becomes a
 * null result. The token and cookie pass through unchanged to onBatchComplete.
 */
package com.hv.galsarel.proto.data;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.cover.ThreadUtils;
import logging2.Logger;

/**
 * Applies a batch of provider operations off the main thread and reports the results (null when
 * the batch failed) on the main thread.
 */
public abstract class AsyncBatchHandler {

    /**
     * Because the executor is static, the worker thread and its queue outlive any single handler.
     */
    private static final ExecutorService exec = Executors.newSingleThreadExecutor(
        ThreadUtils.createPriorityThreadFactory("Batch Task"));

    private final ContentResolver resolver;

    public AsyncBatchHandler(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public void startBatch(int token, Object cookie, String authority,
                           ArrayList<ContentProviderOperation> operations) {
        exec.execute(() -> {
            ContentProviderResult[] results = null;
            try {
                results = resolver.applyBatch(authority, operations);
            } catch (Exception e) {
                Logger.logError(e);
            }
            // The lambda needs an effectively final copy, because results is reassigned inside the
            // try.
            final ContentProviderResult[] done = results;
            // Posting to a Handler on the main looper makes onBatchComplete run on the main
            // thread, not on the worker.
            new Handler(Looper.getMainLooper()).post(() -> onBatchComplete(token, cookie, done));
        });
    }

    protected abstract void onBatchComplete(int token, Object cookie, ContentProviderResult[] results);
}
