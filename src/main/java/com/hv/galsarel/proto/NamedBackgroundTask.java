/*
 * AsyncTask whose background step runs the subclass's backgroundJob, renaming the worker thread
 * for that time when a non-null name was passed.
 */
package com.hv.galsarel.proto;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

public abstract class NamedBackgroundTask extends AsyncTask<Void, Void, Void> {
    private String threadName = null;

    public NamedBackgroundTask() {
        super();
    }

    public NamedBackgroundTask(@Nullable String threadName) {
        super();
        this.threadName = threadName;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String oldThreadName = Thread.currentThread().getName();
        if (threadName != null) {
            Thread.currentThread().setName(threadName);
        }
        backgroundJob();
        // The old name is restored because AsyncTask runs on pooled threads that later tasks
        // reuse.
        Thread.currentThread().setName(oldThreadName);
        return null;
    }

    public abstract void backgroundJob();
}
