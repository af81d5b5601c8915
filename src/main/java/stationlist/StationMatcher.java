package stationlist;

import app.storage.Station;

public interface StationMatcher {

    /**
     * Whether a station counts as playing and a uri as a favourite is left to implementations.
     */
    boolean isFavoriteStationUri(String uri);

    boolean isPlayingStation(Station station);

}
