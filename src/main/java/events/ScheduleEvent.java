package events;

import androidx.annotation.NonNull;

import analytics.AnalyticsEvent;
import app.storage.SchedulerItem;

/**
 * "Reminder" with the reminder's station and what happened to it ("Added", "Update", "Delete",
 * "Fired").
 */
public class ScheduleEvent extends AnalyticsEvent {

    public ScheduleEvent(@NonNull SchedulerItem schedule, @NonNull String action) {
        super("Reminder");
        putProperty("Station Name", schedule.station_name);
        putProperty("Station Uri", schedule.uri);
        putProperty("Action", action);
    }
}
