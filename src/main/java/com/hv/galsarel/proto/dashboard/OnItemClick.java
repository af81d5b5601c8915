/*
 * Receives the tapped view and its station from RecyclerListAdapter.
 */
package com.hv.galsarel.proto.dashboard;

import android.view.View;

import com.hv.galsarel.data.StationsItem;

public interface OnItemClick {
    void onClick(View v, StationsItem station);
}
