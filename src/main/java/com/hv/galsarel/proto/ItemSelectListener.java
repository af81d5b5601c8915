package com.hv.galsarel.proto;

import app.storage.Station;

/**
 * Gets the station a list or picker chose, with the tag of where it was chosen.
 */
public interface ItemSelectListener {
    void onItemSelected(Station station, String source);
}
