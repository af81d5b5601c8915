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

import app.storage.Station;

import util.log.LogHelper;

public class StationStreamsViewModel extends AndroidViewModel {

    private final ExecutorService executor = Executors.newCachedThreadPool(
            ThreadUtils.createPriorityThreadFactory("StationStreamsViewModel Task")
    );
    private final LogHelper.TagBuilder logger = LogHelper.create("StationStreamsViewModel");
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final MutableLiveData<Object> refreshSignal = new MutableLiveData<>();
    private Thread fetchThread;
    private Thread pendingThread;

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

    /**
     * Interrupts any running fetch first; StreamResolver checks the interrupt flag and returns
     * null.
     */
    public void loadStreams(@NonNull Station station) {
        if (fetchThread != null) {
            fetchThread.interrupt();
            fetchThread = null;
        }

        // Drops the delayed loading post left by an earlier call before scheduling a new one.
        mainHandler.removeCallbacksAndMessages(null);
        // Cleared so observers never see the previous station's streams while loading.
        result.setValue(null);

        // Show the loading state only if fetching takes noticeably long
        mainHandler.postDelayed(() -> loading.setValue(true), 750);
        executor.execute(() -> {
            // Recorded so a later loadStreams or onCleared can interrupt this worker.
            fetchThread = Thread.currentThread();
            try {
                StreamSelection streams = resolver.resolveStreams(getApplication().getApplicationContext(), station);
                loading.postValue(false);
                result.postValue(streams);
            } finally {
                // Cancels the delayed loading=true when the fetch finishes within 750 ms, so the
                // indicator never flashes.
                mainHandler.removeCallbacksAndMessages(null);
                fetchThread = null;
                loading.postValue(false);
            }
        });
    }

    @Override
    protected void onCleared() {
        if (fetchThread != null) {
            fetchThread.interrupt();
            fetchThread = null;
        }
        if (pendingThread != null) {
            pendingThread.interrupt();
            pendingThread = null;
        }
        super.onCleared();
    }
}
