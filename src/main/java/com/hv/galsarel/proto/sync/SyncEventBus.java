/*
 * Holds one process-wide event bus that delivers every posted event on the main thread, so sync
 * results can be posted from worker threads and observed by UI code.
 */
package com.hv.galsarel.proto.sync;

import android.os.Handler;
import android.os.Looper;

import app.eventbus.EventBus;

public class SyncEventBus {
    private static final EventBus bus = new MainThreadEventBus();

    public static EventBus getBus() {
        return bus;
    }

    /**
     * Delivers events on the main thread
     */
    public static class MainThreadEventBus extends EventBus {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void post(final Object event) {
            // On the main thread the event is dispatched synchronously; from any other thread it
            // is queued to the main looper and delivered later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                handler.post(() -> {
                    MainThreadEventBus.super.post(event);
                });
            }
        }
    }
}
