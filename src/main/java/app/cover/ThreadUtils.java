/*
 * Thread helpers: a process-wide cached pool and a main-looper Handler, factories for named
 * threads, main-thread detection and dispatch, and sleeps that report interruption by returning
 * false instead of throwing.
 */
package app.cover;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadUtils {

    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    private final static ExecutorService backgroundExecutor = createCachedExecutor("BgExec");

    /**
     * Runs the task on a shared cached executor; idle threads are reclaimed by the pool.
     */
    public static void executeInBackground(@NonNull Runnable task) {
        backgroundExecutor.execute(task);
    }

    public static boolean isMainThread(){
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static ExecutorService createCachedExecutor(String name) {
        return Executors.newCachedThreadPool(createPriorityThreadFactory(name));
    }

    public static ExecutorService createSingleExecutor(String name) {
        return Executors.newSingleThreadExecutor(createPriorityThreadFactory(name));
    }

    public static void runOnMainThread(@NonNull Runnable task) {
        if (isMainThread()) {
            // On the main thread the task runs inline before this call returns; from any other
            // thread it is posted and runs later.
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public static boolean sleepMillis(int millis) {
        return sleep(millis);
    }

    public static boolean sleep(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException _e) {
            return false;
        }
    }

    public static boolean sleepRemaining(long millis, long start) {
        // Tops up the time since start, measured with elapsedRealtime in milliseconds. Started
        // 1000 ms ago with millis 1500, it sleeps 500 ms; if the time has already passed, it
        // returns true at once.
        long elapsed = (SystemClock.elapsedRealtime() - start);
        if (elapsed < millis) {
            try {
                Thread.sleep(millis - elapsed);
                return true;
            } catch (InterruptedException _e) {
                return false;
            }
        } else {
            return true;
        }
    }

    public static ThreadFactory createThreadFactory(String name) {
        return createThreadFactory(name, false);
    }

    public static ThreadFactory createThreadFactory(String name, boolean daemon) {
        return r -> {
            // Every thread from one factory gets the same name.
            Thread t = new Thread(r, name);
            t.setDaemon(daemon);
            return t;
        };
    }

    public static ThreadFactory createPriorityThreadFactory(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            // Gives every thread the maximum Java priority, including the cover download pool
            // threads.
            t.setPriority(Thread.MAX_PRIORITY);
            return t;
        };
    }


}
