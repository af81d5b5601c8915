package events;

import androidx.annotation.NonNull;

import analytics.AnalyticsEvent;
import app.storage.AlarmItem;

/**
 * "Alarm" with the alarm's station and what happened to it ("Added", "Update", "Delete",
 * "Change Status", "Fired").
 */
public class AlarmEvent extends AnalyticsEvent {

    public AlarmEvent(@NonNull AlarmItem alarm, @NonNull String action) {
        super("Alarm");
        putProperty("Station Name", alarm.station_name);
        putProperty("Station Uri", alarm.uri);
        putProperty("Action", action);
    }
}
