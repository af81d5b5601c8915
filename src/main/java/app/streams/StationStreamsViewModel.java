/*
 * Loads the stream choices for a station on a background pool and publishes them to the main
 * thread through LiveData. Each loadStreams call cancels the previous worker and stores a new
 * token. Posted callbacks act only while their token is still current, so a superseded fetch never
 * overwrites a newer one. loadStreams must be called on the main thread because it calls setValue.
 */
package app.streams;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.cover.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.storage.Station;

import util.log.LogHelper;

public class StationStreamsViewModel extends AndroidViewModel {

    private final ExecutorService executor = Executors.newCachedThreadPool(
            ThreadUtils.createPriorityThreadFactory("StationStreamsViewModel Task")
    );
    private final LogHelper.TagBuilder logger = LogHelper.create("StationStreamsViewModel");
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final MutableLiveData<Object> refreshSignal = new MutableLiveData<>();
    private Thread pendingThread;
    private Future<?> fetchFuture;
    /**
     * Identity of the latest request, compared by reference inside main-thread callbacks.
     */
    private Object fetchToken;

    private final MutableLiveData<StreamSelection> result = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    private final StreamResolver resolver = new StreamResolver();

    public StationStreamsViewModel(@NonNull Application application) {
        super(application);
    }

    @NonNull
    public LiveData<StreamSelection> getResult() {
        return result;
    }

    @NonNull
    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public void loadStreams(@NonNull Station station) {
        if (fetchFuture != null) {
            // cancel(true) interrupts a running worker, and StreamResolver checks the interrupt
            // flag between steps to stop early.
            fetchFuture.cancel(true);
            fetchFuture = null;
        }
        final Object token = new Object();
        fetchToken = token;

        // Drops the previous request's delayed loading flag and any of its undelivered posts
        // before the result is reset to null.
        mainHandler.removeCallbacksAndMessages(null);
        result.setValue(null);

        // Show the loading state only if fetching takes noticeably long
        mainHandler.postDelayed(() -> loading.setValue(true), 750);
        // Kept so a later loadStreams or onCleared can cancel or interrupt this worker.
        fetchFuture = executor.submit(() -> {
            // Example: a fetch that finishes in 300 ms posts its result, then the finally post
            // removes the 750 ms callback, so loading never shows. A 2 s fetch shows loading at
            // 750 ms until the result arrives.
            try {
                StreamSelection streams = resolver.resolveStreams(getApplication().getApplicationContext(), station);
                mainHandler.post(() -> {
                    if (fetchToken == token) {
                        loading.setValue(false);
                        result.setValue(streams);
                    }
                });
            } finally {
                // Runs even when the resolver throws. Loading then ends false and the result stays
                // null.
                mainHandler.post(() -> {
                    if (fetchToken == token) {
                        mainHandler.removeCallbacksAndMessages(null);
                        loading.setValue(false);
                    }
                });
            }
        });
    }

    @Override
    protected void onCleared() {
        if (fetchFuture != null) {
            fetchFuture.cancel(true);
            fetchFuture = null;
        }
        if (pendingThread != null) {
            pendingThread.interrupt();
            pendingThread = null;
        }
        super.onCleared();
    }
}
