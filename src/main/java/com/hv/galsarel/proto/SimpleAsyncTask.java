/*
 * A parameterless AsyncTask that runs the subclass's backgroundJob, renaming the worker thread to
 * taskName while it runs when a name is given.
 */
package com.hv.galsarel.proto;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

public abstract class SimpleAsyncTask extends AsyncTask<Void, Void, Void> {

    private String taskName = null;

    public SimpleAsyncTask() {
    }

    public SimpleAsyncTask(@Nullable String taskName) {
        this.taskName = taskName;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String oldName = Thread.currentThread().getName();
        if (taskName != null)
            Thread.currentThread().setName(taskName);
        this.backgroundJob();
        // Restores the pooled thread's previous name; this line is reached only if backgroundJob
        // returns normally.
        Thread.currentThread().setName(oldName);
        return null;
    }

    public abstract void backgroundJob();
}
