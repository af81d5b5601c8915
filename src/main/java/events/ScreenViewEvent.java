package events;

import android.app.Activity;

import androidx.annotation.NonNull;

import analytics.AnalyticsEvent;

/**
 * "Screen Viewed" with the screen's name and the activity that shows it; the providers read both.
 */
public class ScreenViewEvent extends AnalyticsEvent {

    public ScreenViewEvent(@NonNull String screenName, @NonNull Activity activity) {
        super("Screen Viewed");
        putProperty("Screen Name", screenName);
        putProperty("Screen Activity", activity);
    }
}
