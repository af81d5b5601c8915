/*
 * onStartDrag fires on a long-press; onFinishDrag fires from onItemIdle, possibly with null.
 */
package com.hv.galsarel.proto.dashboard;

import androidx.recyclerview.widget.RecyclerView;

public interface OnRecyclerDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
    void onFinishDrag(RecyclerView.ViewHolder viewHolder);
}
