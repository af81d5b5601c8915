package analytics;

import androidx.annotation.NonNull;

/**
 * A destination for analytics, registered with app.log.Logger.addListener.
 */
public abstract class AnalyticsProvider {

    public abstract void trackEvent(AnalyticsEvent event);

    public abstract void setProperties(@NonNull EventProperties properties);

    /**
     * Sends what the provider holds back; most send at once and have nothing to flush.
     */
    public void flush() {
    }
}
