package model;

import androidx.annotation.NonNull;

import app.storage.Station;

public class StationUri {

    public String uri;

    /**
     * Copies only the uri; all other station data is dropped.
     */
    @NonNull
    public static StationUri fromStationsItem(@NonNull Station station) {
        StationUri stationUri = new StationUri();
        stationUri.uri = station.uri;
        return stationUri;
    }

}
