/*
 * Collects Runnables under the object lock and runs them all at once on the caller's thread, in
 * insertion order, then empties the list. Null tasks are ignored and duplicates are kept.
 */
package com.hv.galsarel.proto;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class RunnableQueue {

    private final ArrayList<Runnable> tasks = new ArrayList<>();

    public synchronized void clear() {
        tasks.clear();
    }

    public synchronized void runAll() {
        if (tasks.size() > 0) {
            // If a task throws, clear() is not reached, so the later tasks are skipped and the
            // whole list stays queued.
            for (Runnable task : tasks) task.run();
        }
        clear();
    }

    public synchronized void add(@Nullable Runnable task) {
        if (task != null) tasks.add(task);
    }

    public synchronized void remove(@Nullable Runnable task) {
        // Removes only the first matching occurrence when the same task was added more than once.
        if (task != null) tasks.remove(task);
    }

}
