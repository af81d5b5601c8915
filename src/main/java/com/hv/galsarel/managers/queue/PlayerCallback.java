package com.hv.galsarel.managers.queue;

import app.storage.Station;

/**
 * What the play queue tells its listeners: the queue changed or was restored, and which station a
 * next/previous/random step picked.
 */
public interface PlayerCallback {

    default void onQueueChanged() {
    }

    default void onQueueLoaded() {
    }

    default void onNextItem(Station station) {
    }

    default void onPreviousItem(Station station) {
    }

    default void onRandomItem(Station station) {
    }
}
