package carmode;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.e0_2;

import app.cover.ThreadUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import app.storage.Station;

public class CarModeViewModel extends ViewModel {

    private final e0_2<Integer> stateLive;
    private final e0_2<ArrayList<Station>> stationsLive;
    private final StationSource source;
    private final ExecutorService executor = ThreadUtils.createCachedExecutor("CarMode Task");

    public CarModeViewModel(@NonNull Context context, int tabId) {
        stateLive = new e0_2<>(0);
        stationsLive = new e0_2<>();

        // Tab 1 selects the remote source; any other tab id selects favorites, which reload on
        // every favorites change.
        if (tabId == 1) {
            this.source = new RemoteStationSource(context);
        } else {
            this.source = new FavStationSource(context, source -> executor.execute(() -> {
                // The change listener reloads without setting state 1 first, and it does not pause
                // the way load does.
                ArrayList<Station> data = source.getData();
                stationsLive.n(data);
                stateLive.n(data != null ? data.size() == 0 ? 3 : 0 : 2);
            }));
        }

        load();
    }

    public e0_2<ArrayList<Station>> getStations() {
        return stationsLive;
    }

    public e0_2<Integer> getState() {
        return stateLive;
    }

    public void load() {
        // State is 1 while loading. Afterwards it is 2 when the source returned null, 3 for an
        // empty list, and 0 otherwise.
        stateLive.n(1);
        executor.execute(() -> {
            long start = SystemClock.elapsedRealtime();

            ArrayList<Station> items = source.getData();

            ThreadUtils.sleepRemaining(500, start);

            stationsLive.n(items);
            stateLive.n(items != null ? items.isEmpty() ? 3 : 0 : 2);
        });
    }

    @Override
    protected void onCleared() {
        // Releases the favorites observer, so no reload runs after the view model is gone.
        source.clear();
    }

    public interface StationSource {
        @Nullable
        ArrayList<Station> getData();
        void clear();
    }
}
