/*
 * Keeps in-memory lists of stations and recent items and hands out fresh copies on every read,
 * with isPlaying filled in by the optional StationMatcher. Reads and writes of the lists are
 * synchronized on the instance. The matcher is set separately and checked for null on each read,
 * so without it isPlaying keeps whatever value the copy already has.
 */
package app.station;

import java.util.ArrayList;

import com.hv.galsarel.data.RecentItem;
import app.storage.Station;
import stationlist.StationMatcher;
import app.feed.items.ListItem;

public class ItemCache {

    private final ArrayList<Station> items = new ArrayList<>();
    private final ArrayList<RecentItem> recentItems = new ArrayList<>();
    private StationMatcher playingChecker;

    /**
     * Stations are cloned before isPlaying is set, so reads never change the stored list.
     */
    public synchronized ArrayList<Station> getItems() {
        ArrayList<Station> list = new ArrayList<>();
        for (Station item : items) {
            Station station = (Station) item.clone();
            if (playingChecker != null) {
                station.isPlaying = playingChecker.isPlayingStation(item);
            }
            list.add(station);
        }
        return list;
    }

    public synchronized ArrayList<ListItem> getRecentMedia() {
        ArrayList<ListItem> list = new ArrayList<>();
        for (RecentItem entry : recentItems) {
            // Each recent entry becomes a new Station whose medium logo is copied from the small
            // logo, then wrapped as a StationItem for the feed.
            Station item = Station.fromRecentItem(entry);
            item.logo_medium = item.logo_small;
            if (playingChecker != null) {
                item.isPlaying = playingChecker.isPlayingStation(item);
            }
            list.add(StationItem.fromStation(item));
        }
        return list;
    }

    /**
     * Same conversion as getRecentMedia, but returns the Station objects themselves.
     */
    public synchronized ArrayList<Station> getRecentItems() {
        ArrayList<Station> list = new ArrayList<>();
        for (RecentItem entry : recentItems) {
            Station item = Station.fromRecentItem(entry);
            item.logo_medium = item.logo_small;
            if (playingChecker != null) {
                item.isPlaying = playingChecker.isPlayingStation(item);
            }
            list.add(item);
        }
        return list;
    }

    public synchronized boolean hasItems() {
        return items.size() > 0;
    }

    public synchronized boolean hasRecentItems() {
        return recentItems.size() > 0;
    }

    /**
     * Copies the elements into the internal list, so later changes to the passed list do not
     * affect the cache; the Station objects themselves are shared.
     */
    public synchronized void setItems(ArrayList<Station> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public synchronized void setRecentItems(ArrayList<RecentItem> items) {
        this.recentItems.clear();
        this.recentItems.addAll(items);
    }

    public void setPlayingChecker(StationMatcher playingChecker) {
        this.playingChecker = playingChecker;
    }
}
