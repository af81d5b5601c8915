/*
 * A staggered grid layout manager whose vertical scrolling can be turned off at runtime and which
 * opts in to predictive item animations.
 */
package com.hv.galsarel.proto.dashboard;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ScrollableGridLayoutManager extends StaggeredGridLayoutManager {

    private boolean scrollEnabled = true;

    public ScrollableGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    /**
     * Both the flag and the parent's check must pass, so a horizontal grid stays vertically
     * unscrollable even when scrolling is enabled.
     */
    @Override
    public boolean canScrollVertically() {
        //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning true makes RecyclerView run a pre-layout pass so that items can animate in
        // from off-screen positions.
        return true;
    }
}
