/*
 * Sends tag lookups for a uri and a title through RadioApi, one at a time on a shared
 * single-thread executor. get returns one instance per process, built from the application
 * context. The running task publishes its thread in worker, and cancelLastCall interrupts that
 * thread so the task skips its callback; queued tasks are not affected. Callbacks run on the
 * executor thread and receive the response on success, or null otherwise.
 */
package tags;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.RadioApi;
import app.cover.ThreadUtils;
import util.log.LogHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TagService {

    private final LogHelper.TagBuilder logger = LogHelper.create("TagsApi");

    public interface TagsCallback {
        void onInfo(long id, @Nullable TagsResponse response);
    }

    /**
     * volatile, so the double-checked locking in get publishes a fully built instance.
     */
    private static volatile TagService instance;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadUtils.createPriorityThreadFactory("Tags/iTunes Task"));
    private Context appContext;
    /**
     * Thread of the task now running, or null between tasks; read by cancelLastCall.
     */
    private volatile Thread worker = null;

    private TagService(@NonNull Context appContext) {
        // Only the application context is kept, so the singleton does not hold an activity.
        this.appContext = appContext.getApplicationContext();
    }

    private TagsResponse requestTags(@NonNull TagRequest request) {
        return RadioApi.with(appContext).getApiTagsResponse(request);
    }

    public static TagService get(@NonNull Context context) {
        if (instance == null) {
            synchronized (TagService.class) {
                if (instance == null) {
                    instance = new TagService(context);
                }
            }
        }
        return instance;
    }

    @NonNull
    public static ExecutorService getExecutorService() {
        return executor;
    }

    /**
     * The task checks the interrupt flag only before calling back, so an interrupted lookup
     * reports nothing. Returns this for chaining, e.g.
     * get(context).cancelLastCall().sendTagAsync(...).
     */
    public TagService cancelLastCall() {
        try {
            Thread current = worker;
            if (current != null && !current.isInterrupted()) {
                current.interrupt();
            }
        } catch (Exception ex) {
            // intentional-empty
        }
        return this;
    }

    public void sendTagAsync(long id, @NonNull TagRequest request, @Nullable TagsCallback callback) {
        executor.execute(() -> {
            worker = Thread.currentThread();
            try {
                TagsResponse result;

                // A null or blank uri or title skips the network call and reports null at once.
                if (request.uri == null || request.uri.trim().length() == 0
                        || request.title == null || request.title.trim().length() == 0) {
                    if (callback != null && !Thread.currentThread().isInterrupted()) {
                        callback.onInfo(id, null);
                    }
                    return;
                }

                result = requestTags(request);


                if (callback != null && !Thread.currentThread().isInterrupted()) {
                    // A failed API result is reported as null, the same as a rejected request.
                    if (result.isSuccess()) {
                        callback.onInfo(id, result);
                    } else {
                        callback.onInfo(id, null);
                    }
                }
            } finally {
                // Cleared in finally, so a later cancelLastCall cannot interrupt the idle pool
                // thread.
                worker = null;
            }
        });
    }
}
