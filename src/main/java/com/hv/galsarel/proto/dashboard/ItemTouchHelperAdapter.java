package com.hv.galsarel.proto.dashboard;

/*
 * A callback interface that a {@link android.support.v7.widget.helper.ItemTouchHelper.Callback}
 * can use to communicate changes with a RecyclerView Adapter.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Positions are adapter indices. Return whether the move was applied.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
