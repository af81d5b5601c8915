/*
 * Callback contract receiving a chosen station together with its host activity wrapper.
 */
package com.hv.galsarel.proto;

import com.hv.galsarel.data.StationsItem;

@SuppressWarnings("unused")
public interface OnSelectStationItem {
    void onSelectStationItem(StationsItem station, DashBoardActivityWrapper activityWrapper);
}
