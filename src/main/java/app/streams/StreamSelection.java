/*
 * Result of stream resolution: the station, its streams, and display labels that, for API-backed
 * stations, begin with a default option ahead of the streams.
 */
package app.streams;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.storage.Station;

import app.remote2.Station.StreamEntry;

public class StreamSelection {
    public String uri;
    /**
     * Index into streamLabels; it stays -1 when nothing is selected.
     */
    public int position = -1;
    public ArrayList<String> streamLabels;
    public List<StreamEntry> streams;
    public Station station;

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "uri=" + uri +
                ", pos=" + position +
                ", streams=" + streamLabels +
                ", fetchStreamList=" + streams +
                ", station=" + station +
                '}';
    }
}
