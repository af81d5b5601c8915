/*
 * Supplies the user's favourite stations from the local repository, sorted by the sort order
 * stored in preferences. A content observer registered at construction calls the listener with
 * this source whenever the repository reports a change, so the listener can call getData again.
 * clear unregisters that observer.
 */
package carmode;

import android.content.Context;
import android.database.ContentObserver;

import androidx.annotation.Nullable;

import com.hv.galsarel.proto.prefs.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import app.storage.Station;
import app.storage.StationRepository;

public class FavStationSource implements CarModeViewModel.StationSource {

    private final StationRepository db;
    private final Prefs prefs;
    private ContentObserver observer;

    public FavStationSource(Context context, @Nullable FavChangeListener listener) {
        prefs = Prefs.getInstance(context);
        db = new StationRepository();
        db.setContext(context);

        observer = db.registerObserver(() -> {
            if (listener != null) listener.onFavStationsChanged(this);
        });
    }

    @Override
    public void clear() {
        // Unregisters at most once; later calls find the field null and do nothing.
        if (observer != null) {
            db.unregisterObserver(observer);
            observer = null;
        }
    }

    @Override
    public ArrayList<Station> getData() {
        ArrayList<Station> stations = db.selectFavStationsOrdered();
        // Sorts the repository's list in place and returns that same list. Among non-null
        // stations, those without a name sort before named ones, and the sort preference is read
        // again on each comparison.
        Collections.sort(stations, (station1, station2) -> {
            if (Objects.nonNull(station1) && Objects.nonNull(station2)) {
                if (station1.name != null && station2.name == null) {
                    return 1;
                } else if (station1.name == null && station2.name != null) {
                    return -1;
                } else {
                    // 1 - custom position, 2 - name ascending, 3 - name descending
                    switch (prefs.getFavSortOrder()) {
                        case 1:
                            return station1.position.compareTo(station2.position);
                        case 2:
                            if (station1.name != null) {
                                return station1.name.compareToIgnoreCase(station2.name);
                            }
                            break;
                        case 3:
                            if (station1.name != null) {
                                return station1.name.compareToIgnoreCase(station2.name) * -1;
                            }
                            break;
                    }
                    return 0;
                }
            } else {
                return 0;
            }
        });
        return stations;
    }

    public interface FavChangeListener {
        void onFavStationsChanged(FavStationSource source);
    }
}
