package playback;

import android.os.Handler;
import android.os.Looper;

import app.cover.ThreadUtils;
import app.storage.Station;

/**
 * Looks a station up off the main thread and hands it to the callback on the main thread, unless
 * cancel() came first.
 */
public class StationLoader {

    public interface Source {
        Station load();
    }

    public interface Callback {
        void onLoaded(Station station, String source, long duration, boolean autoPlay, String tag);
    }

    private volatile boolean cancelled = false;

    public StationLoader(Source stationSource, Callback callback, String source, long duration, boolean autoPlay, String tag) {
        Handler handler = new Handler(Looper.getMainLooper());
        ThreadUtils.executeInBackground(() -> {
            Station station = stationSource.load();
            handler.post(() -> {
                if (!cancelled) {
                    callback.onLoaded(station, source, duration, autoPlay, tag);
                }
            });
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
