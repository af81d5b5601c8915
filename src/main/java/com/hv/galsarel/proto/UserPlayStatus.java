/*
 * Caches a play-status integer in a static field, loading it once from Prefs on a single-thread
 * executor and reporting it through StatusCallback on the main thread. fetchPlayStatus reads
 * preferences in the background only while the cache is empty, and later calls reuse the cache.
 * markAccepted and markDeclined set the cache to 1 or 2 and write it to Prefs immediately.
 */
package com.hv.galsarel.proto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.proto.prefs.Prefs;

import app.cover.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserPlayStatus {

    private static volatile UserPlayStatus instance = null;
    /**
     * Null until the first load or mark call finishes. It is assigned on the main thread inside
     * the posted runnable, so fetches made before that post runs each queue another read.
     */
    private static Integer playStatus = null;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadUtils.createPriorityThreadFactory("UserPlayInfo Task"));

    private UserPlayStatus() {
    }

    public static UserPlayStatus getInstance() {
        if (instance == null) {
            instance = new UserPlayStatus();
        }
        return instance;
    }

    private void savePlayStatus(@NonNull Context context) {
        if (playStatus != null) {
            Prefs.getInstance(context).putInt("user_play_status", playStatus);
        }
    }

    public interface StatusCallback {
        void onStatus(boolean isActive, boolean isFirstTime);
    }

    public void fetchPlayStatus(@NonNull Context context, @Nullable StatusCallback callback) {
        if (playStatus == null) {
            final Context appContext = context.getApplicationContext();
            final Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {

                private boolean firstShow = false;

                @Override
                public void run() {
                    Prefs appPrefs = Prefs.getInstance(appContext);

                    firstShow = appPrefs.getBoolean("user_play_status_first_show", true);

                    // With the never-show flag set, the status becomes 2 and isActive is true,
                    // without reading or writing user_play_status.
                    if (appPrefs.getBoolean("user_play_status_never_show", false)) {
                        handler.post(() -> {
                            playStatus = 2;
                            if (callback != null) {
                                callback.onStatus(true, firstShow);
                            }
                        });
                        return;
                    }

                    // A missing key reads as 2, so isActive, which is playStatus == 2, is true by
                    // default.
                    final int playStatusPrefs = appPrefs.getInt("user_play_status", 2);

                    handler.post(() -> {
                        playStatus = playStatusPrefs;
                        if (callback != null) {
                            callback.onStatus(playStatusPrefs == 2, firstShow);
                        }
                    });
                }
            });
        } else if (callback != null) {
            // firstShow is re-read from preferences on the calling thread each time, while the
            // status comes from the cache.
            final boolean firstShow = Prefs.getInstance(context).getBoolean("user_play_status_first_show", true);
            new Handler(Looper.getMainLooper()).post(() -> callback.onStatus(playStatus == 2, firstShow));
        }
    }

    public void markAccepted(@NonNull Context context) {
        playStatus = 1;
        savePlayStatus(context);
    }

    public void markDeclined(@NonNull Context context) {
        playStatus = 2;
        savePlayStatus(context);
    }
}
