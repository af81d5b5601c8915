package stationlist;

import app.storage.Station;

public interface StationMatcher {

    /**
     * Matching rules for the query and for stations are left to implementations.
     */
    boolean matchesQuery(String query);

    boolean matches(Station station);

}
