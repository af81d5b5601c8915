/*
 * Looks up music tracks for an artist term through the iTunes search endpoint. Each request runs
 * on the TagService executor, and the parsed result or an error goes to a callback. One shared
 * instance tracks in-flight HTTP calls under a lock. A new search first cancels the previous one:
 * it interrupts the worker thread and disconnects the pending calls on a separate single-thread
 * executor. Callbacks are skipped once the worker is interrupted, so a superseded search reports
 * nothing.
 */
package itunes;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cover.ThreadUtils;

import http.HttpCall;

import util.log.LogHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.ApiConstants;
import api.RadioApi;
import tags.TagService;

public class ITunesApi {
    /**
     * Volatile so that an instance published in get() is seen by other threads without locking.
     */
    private static volatile ITunesApi instance;
    private final LogHelper.TagBuilder logger = LogHelper.create("iTunesApi");
    private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadUtils
            .createPriorityThreadFactory("iTunesAPI Cancel Task"));
    /**
     * Calls in flight, guarded by lock; a call is added before execute() and removed in the
     * search's finally block.
     */
    private ArrayList<HttpCall> pendingRequests = new ArrayList<>();
    private final Object lock = new Object();
    private LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    private Thread searchThread;

    private ITunesApi() {
        headers.put(ApiConstants.USER_AGENT, RadioApi.getUserAgent());
        headers.put(ApiConstants.CONTENT_TYPE, "application/json");
        headers.put(ApiConstants.ACCEPT, "application/json");
    }

    /**
     * A candidate is built before locking; if another thread published first, the candidate is
     * discarded and the existing instance returned.
     */
    public static ITunesApi get() {
        if (instance == null) {
            ITunesApi temp = new ITunesApi();
            synchronized (ITunesApi.class) {
                if (instance == null) {
                    instance = temp;
                }
            }
        }
        return instance;
    }

    public void cancel() {
        // Interrupting the worker makes its isInterrupted() checks fail, so its callback is not
        // invoked.
        Thread thread = searchThread;
        if (thread != null) {
            thread.interrupt();
        }
        final ArrayList<HttpCall> calls;
        // The list is copied and cleared under the lock so disconnecting happens outside it.
        synchronized (lock) {
            calls = new ArrayList<>(pendingRequests);
            pendingRequests.clear();
        }
        // Disconnecting may block, so pending calls are closed on a separate thread
        executor.execute(() -> {
            for (HttpCall nextCall : calls) {
                if (nextCall != null) {
                    nextCall.disconnect();
                }
            }
        });
    }

    public void search(@NonNull String artist, @Nullable SearchCallback callback) {
        // An earlier search is cancelled before this one is queued, which suppresses its results.
        cancel();
        TagService.getExecutorService().execute(() -> {
            // Recorded so that cancel() can interrupt this worker.
            searchThread = Thread.currentThread();
            HttpCall call = null;
            String encoded = "";
            try {
                try {
                    // If encoding throws, encoded stays empty and the request is sent with a blank
                    // term.
                    encoded = URLEncoder.encode(artist, "UTF-8");
                } catch (Exception ignored) {
                }
                call = new HttpCall.HttpCallBuilder().url("https://itunes.apple.com/search?media=music&limit=1" +
                        "&country=US&entity=musicTrack&term=" + encoded).headers(headers).build();
                synchronized (lock) {
                    pendingRequests.add(call);
                }
                call.execute();
                if (call.isSuccess()) {
                    SearchResult result = call.parseJson(SearchResult.class);
                    if (callback != null && !Thread.currentThread().isInterrupted()) {
                        callback.onResult(result);
                    }
                } else if (callback != null && !Thread.currentThread().isInterrupted()) {
                    callback.onError(new Exception("iTunes search request was not successful"));
                }
            } catch (Exception error) {
                if (callback != null && !Thread.currentThread().isInterrupted()) {
                    callback.onError(error);
                }
            } finally {
                // This runs whatever the outcome, so a created call is closed and dropped from the
                // pending list.
                if (call != null) {
                    call.close();
                }
                synchronized (lock) {
                    pendingRequests.remove(call);
                }
                // Cleared so that a later cancel() does not interrupt this pooled thread after it
                // moves on to other work.
                searchThread = null;
            }
        });
    }

    /**
     * Both methods are invoked on the TagService worker thread, not the caller's thread.
     */
    public interface SearchCallback {
        void onResult(SearchResult result);

        void onError(Exception error);
    }
}
