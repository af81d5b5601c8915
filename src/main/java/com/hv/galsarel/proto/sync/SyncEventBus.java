package com.hv.galsarel.proto.sync;

import android.os.Handler;
import android.os.Looper;

public class SyncEventBus {
    /**
     * One shared bus instance for all sync results.
     */
    private static final qh.b_2 bus = new MainThreadEventBus();

    public static qh.b_2 getBus() {
        return bus;
    }

    /**
     * Delivers events on the main thread
     */
    public static class MainThreadEventBus extends qh.b_2 {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void i(final Object event) {
            // Posts made on the main thread are delivered at once. Posts from other threads are
            // queued on the main looper and delivered later, in post order.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.i(event);
            } else {
                handler.post(() -> {
                    MainThreadEventBus.super.i(event);
                });
            }
        }
    }
}
