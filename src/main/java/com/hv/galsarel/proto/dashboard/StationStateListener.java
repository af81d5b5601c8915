/*
 * Lets RecyclerListAdapter ask whether a station is playing, and whether it is paused.
 */
package com.hv.galsarel.proto.dashboard;

import com.hv.galsarel.data.StationsItem;

public interface StationStateListener {

    boolean isPlaying(StationsItem stationsItem);

    boolean isPaused(StationsItem stationsItem);
}
