/*
 * Carries only a station's uri, which fromStationsItem copies from a Station.
 */
package model;

import androidx.annotation.NonNull;

import app.storage.Station;

public class StationLink {

    public String uri;

    @NonNull
    public static StationLink fromStationsItem(@NonNull Station station) {
        StationLink stationUri = new StationLink();
        stationUri.uri = station.uri;
        return stationUri;
    }

}
