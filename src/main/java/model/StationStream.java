/*
 * Builds a station's stream description from a Station. Only user-local stations keep their stream
 * URL and get a name and a playlist type. For any other station, stream_url is cleared, and name
 * and is_playlist stay null.
 */
package model;

import androidx.annotation.NonNull;

import app.storage.Station;

public class StationStream {

    public String uri;
    public String name;
    public String stream_url;
    public Integer is_playlist; // 0 - neither, 1 - playlist, 2 - HLS

    @NonNull
    public static StationStream fromStationsItem(@NonNull Station station) {
        StationStream stationStream = new StationStream();
        stationStream.uri = station.uri;
        stationStream.stream_url = station.stream_url;
        if (station.isUserLocalStation()) {
            stationStream.name = station.name;
            stationStream.is_playlist = 0;
            // The playlist check runs first, so it wins over HLS, and a stream that is neither
            // keeps 0.
            if (station.isStreamIsPlaylist()) {
                stationStream.is_playlist = 1;
            } else if (station.isStreamIsHLS()) {
                stationStream.is_playlist = 2;
            }
        } else {
            stationStream.stream_url = null;
        }
        return stationStream;
    }
}
