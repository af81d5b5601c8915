/*
 * List item for one station, holding the station, a playing flag copied from it at creation, and a
 * position index; its key, equality and display name come from the station's fields.
 */
package app.station;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.storage.Station;

import app.feed.items.ListItem;

public class StationItem extends ListItem {

    private Station station;
    private boolean playing;
    private int index = 0;

    public static StationItem fromStation(@NonNull Station station) {
        StationItem item = new StationItem();
        item.station = station;
        // Copied once; later changes go through setPlaying and do not touch the station.
        item.playing = station.isPlaying;
        return item;
    }

    @Override
    public long stableKey() {
        if (station != null && station.uri != null) {
            return station.uri.hashCode();
        }
        return index;
    }

    public int getIndex() {
        return index;
    }

    public String getLogo() {
        return station != null ? station.logo_medium : null;
    }

    public String getDisplayName() {
        // Prefers short_name, then name, and gives an empty string when both are empty or there is
        // no station.
        return station != null ? (TextUtils.isEmpty(station.short_name) ? TextUtils.isEmpty(station.name) ? "" : station.name : station.short_name) : "";
    }

    @Override
    public int stableHash() {
        // Both key sources are int values, so the cast keeps them unchanged.
        return (int) stableKey();
    }

    @Override
    public int viewType(int position) {
        // an entry of an ActionsLayout row, which has one kind of entry
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object obj) {

        if (!(obj instanceof StationItem)) {
            return false;
        }

        StationItem other = (StationItem) obj;

        // Two items without stations are equal whatever their playing flag or index.
        if (station == null && other.station == null)
            return true;

        if (station == null || other.station == null)
            return false;

        // Items for the same uri differ when only the playing flag differs; index is not compared.
        return other.playing == playing && TextUtils.equals(station.uri, other.station.uri);
    }

    public Station getStation() {
        return station;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "isPlaying=" + playing +
                ", id=" + stableKey() +
                ", station=" + Station.toSimpleString(station) +
                '}';
    }
}
