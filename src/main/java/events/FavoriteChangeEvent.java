package events;

import androidx.annotation.NonNull;

import analytics.AnalyticsEvent;
import app.storage.Station;

/**
 * "Favorite Station" with the station and whether it was "Added" or "Deleted".
 */
public class FavoriteChangeEvent extends AnalyticsEvent {

    public FavoriteChangeEvent(@NonNull Station station, @NonNull String action) {
        super("Favorite Station");
        putProperty("Station Name", station.name);
        putProperty("Station Uri", station.uri);
        putProperty("Action", action);
    }
}
