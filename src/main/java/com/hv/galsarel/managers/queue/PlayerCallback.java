package com.hv.galsarel.managers.queue;

import androidx.annotation.Nullable;

import app.storage.Station;

/**
 * Hears what the station queue does: the queue changed, or playback moved to another station of
 * it. Loading the stored queue counts as a change; next, previous and random all count as a
 * station change.
 */
public interface PlayerCallback {
    void onQueueChanged();

    void onStationChanged(@Nullable Station station);

    default void onQueueLoaded() {
        onQueueChanged();
    }

    default void onNextItem(@Nullable Station station) {
        onStationChanged(station);
    }

    default void onPreviousItem(@Nullable Station station) {
        onStationChanged(station);
    }

    default void onRandomItem(@Nullable Station station) {
        onStationChanged(station);
    }
}
