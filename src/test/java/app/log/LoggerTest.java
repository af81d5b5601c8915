/*
 * Verifies that Logger fans messages out to registered providers until providers of that class are
 * removed. RecordingProvider stores each event as "name properties" text and each property set as
 * its map text. Only the two calls made before removal may be recorded.
 */
package app.log;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsEvent;
import analytics.AnalyticsProvider;
import analytics.EventProperties;

public class LoggerTest {

    static class RecordingProvider extends AnalyticsProvider {
        final List<String> received = new ArrayList<>();

        @Override
        public void trackEvent(AnalyticsEvent event) {
            received.add(event.getName() + " " + event.getProperties());
        }

        @Override
        public void setProperties(@NonNull EventProperties properties) {
            received.add(properties.getProperties().toString());
        }
    }

    @After
    public void tearDown() {
        // Logger is used through static calls, so a registration would outlive the test; removing
        // by class clears it even when an assertion fails.
        Logger.removeListeners(RecordingProvider.class);
    }

    @Test
    public void eventsAndPropertiesReachRegisteredProvidersUntilRemoved() {
        RecordingProvider provider = new RecordingProvider();
        Logger.addListener(provider);

        Logger.dispatchMessage(new AnalyticsEvent("Spotify Login").putProperty("Success", false));
        Logger.logEvent("User Rate", 5);
        Logger.removeListeners(RecordingProvider.class);
        // Sent after removal, so it must add nothing to received.
        Logger.logMessage("Rate App");

        assertEquals(List.of("Spotify Login {Success=false}", "{User Rate=5}"), provider.received);
    }
}
