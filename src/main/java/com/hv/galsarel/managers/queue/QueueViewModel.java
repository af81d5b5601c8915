package com.hv.galsarel.managers.queue;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.hv.galsarel.GalsarelApp;

import java.util.ArrayList;

import app.storage.Station;

/**
 * The play queue for a screen: the current queue at once, then again each time the queue changes.
 */
public class QueueViewModel extends AndroidViewModel {

    private final MutableLiveData<ArrayList<Station>> queue = new MutableLiveData<>();
    private final QueueManager queueManager;
    private final PlayerCallback callback = new PlayerCallback() {
        @Override
        public void onQueueChanged() {
            queue.postValue(new ArrayList<>(queueManager.getQueue()));
        }

        @Override
        public void onStationChanged(@Nullable Station station) {
        }
    };

    public QueueViewModel(@NonNull Application application) {
        super(application);
        queueManager = ((GalsarelApp) application).getQueueManager();
        queue.setValue(new ArrayList<>(queueManager.getQueue()));
        queueManager.addListener(callback);
    }

    public LiveData<ArrayList<Station>> getQueueLiveData() {
        return queue;
    }

    @Override
    protected void onCleared() {
        queueManager.removeListener(callback);
        super.onCleared();
    }
}
