/*
 * Tests whether a station passes a filter.
 */
package app.dash;

import app.storage.Station;

public interface StationFilter {
    boolean matches(Station station);
}
