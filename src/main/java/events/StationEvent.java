/*
 * Builds a Station Selected analytics event with the station's name and uri and a source, through
 * a builder.
 */
package events;

import androidx.annotation.NonNull;

import analytics.AnalyticsEvent;
import app.storage.Station;

/**
 * "Station Selected" with the station and where it was chosen (such as "tv_deeplink").
 */
public class StationEvent extends AnalyticsEvent {

    /**
     * Private, so events come only from Builder.build.
     */
    private StationEvent(@NonNull Station station, String source) {
        super("Station Selected");
        putProperty("Station Name", station.name);
        putProperty("Station Uri", station.uri);
        putProperty("Source", source);
    }

    public static class Builder {
        private String source;
        private Station station;

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder station(Station station) {
            this.station = station;
            return this;
        }

        /**
         * The station must be set first, because the constructor reads its name and uri; an unset
         * source is passed on as null.
         */
        public StationEvent build() {
            return new StationEvent(station, source);
        }
    }
}
