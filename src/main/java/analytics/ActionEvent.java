package analytics;

import androidx.annotation.NonNull;

/**
 * An event named by the user's action ("Login", "Logout").
 */
public class ActionEvent extends AnalyticsEvent {

    public ActionEvent(@NonNull String action) {
        super(action);
    }
}
