/*
 * Forwards app analytics events to Bugsnag as breadcrumbs and records the install referrer on
 * crash reports. trackEvent picks what to send by event name: playback events are dropped, screen
 * views lose their "Screen Activity" property, and every other event goes through sendEvent
 * unchanged. sendEvent flattens the properties into a string map before logging. setProperties
 * only reacts to a non-empty "Referrer" value, which it adds to the "System" tab.
 */
package analytics.providers;

import androidx.annotation.NonNull;

import com.bugsnag.android.Bugsnag;
import com.hv.galsarel.proto.BreadcrumbLogger;

import java.util.HashMap;
import java.util.Map;

import analytics.AnalyticsEvent;
import analytics.AnalyticsProvider;
import analytics.EventProperties;

public class BugsnagProvider extends AnalyticsProvider {

    private void sendEvent(AnalyticsEvent event) {
        BreadcrumbLogger.logBreadcrumb(event.getName(), toStringMap(event.getProperties()));
    }

    /**
     * Builds a new map so the breadcrumb gets plain strings; a null input map gives an empty
     * result rather than an exception.
     */
    private Map<String, String> toStringMap(Map<String, Object> data) {
        Map<String, String> result = new HashMap<>();
        if (data != null) {
            for (String key : data.keySet()) {
                // Keys wrapped in underscores on both ends, such as "_x_", are skipped and never
                // reach the breadcrumb.
                if (key.startsWith("_") && key.endsWith("_")) {
                    continue;
                }
                // Null values are written as the text "NULL" so the key still shows in the
                // breadcrumb; other values use their toString.
                result.put(key, data.get(key) != null ? data.get(key).toString() : "NULL");
            }
        }
        return result;
    }

    @Override
    public void trackEvent(AnalyticsEvent event) {
        switch (event.getName()) {
            case "Playback Start":
            case "Playback Stop":
            case "Station Played":
            case "Stations Plays Counter":
            case "Playing": break;
            // The properties go into a new event and the activity is removed from that one, so the
            // value is not turned into a string by toStringMap.
            case "Screen Viewed": {
                AnalyticsEvent newEvent = new AnalyticsEvent(event.getName());
                newEvent.putProperties(event.getProperties());
                newEvent.removeProperty("Screen Activity");
                sendEvent(newEvent);
                break;
            }
            default: {
                sendEvent(event);
            }
        }
    }

    @Override
    public void setProperties(@NonNull EventProperties properties) {
        // Null or empty referrers are ignored, so nothing is added to the report tab until a real
        // value is known.
        String referrer =  properties.getString("Referrer", null);
        if (referrer != null && referrer.length() > 0) {
            Bugsnag.addToTab("System", "Install Referrer", referrer);
        }
    }
}
