/*
 * Mirrors the shared QueueManager's queue as LiveData: the constructor seeds the value and
 * registers as a listener, each queue change posts a fresh copy, and onCleared unregisters.
 */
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
 * The app's station queue as LiveData: a new copy of the list each time the QueueManager reports
 * a change.
 */
public class QueueViewModel extends AndroidViewModel implements PlayerCallback {

    private final QueueManager queueManager;
    private final MutableLiveData<ArrayList<Station>> queueLiveData = new MutableLiveData<>();

    public QueueViewModel(@NonNull Application application) {
        super(application);
        queueManager = ((GalsarelApp) application).getQueueManager();
        // A copy is stored, so observers never hold the manager's own list; seeding before
        // addListener gives observers a value even if no change ever arrives.
        queueLiveData.setValue(new ArrayList<>(queueManager.getQueue()));
        queueManager.addListener(this);
    }

    public LiveData<ArrayList<Station>> getQueueLiveData() {
        return queueLiveData;
    }

    @Override
    public void onQueueChanged() {
        // postValue is used because the manager may report changes from any thread; several posts
        // made close together can be merged, so observers see only the last one.
        queueLiveData.postValue(new ArrayList<>(queueManager.getQueue()));
    }

    @Override
    public void onStationChanged(@Nullable Station station) {
    }

    @Override
    protected void onCleared() {
        queueManager.removeListener(this);
    }
}
