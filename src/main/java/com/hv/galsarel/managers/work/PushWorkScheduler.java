package com.hv.galsarel.managers.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;

/**
 * The push check's work in WorkManager: cancel stops every queued or periodic PushCheckWork.
 */
public class PushWorkScheduler {

    private static final PushWorkScheduler instance = new PushWorkScheduler();

    @NonNull
    public static PushWorkScheduler getInstance() {
        return instance;
    }

    public void cancel(@NonNull Context context) {
        WorkManager.getInstance(context).cancelAllWorkByTag(PushCheckWork.class.getName());
    }
}
