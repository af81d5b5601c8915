/*
 * A one-column vertical staggered grid. Vertical scrolling is allowed only while scrollEnabled is
 * true and the superclass allows it.
 */
package com.hv.galsarel.proto.dashboard.layoutmanagers;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ScrollableStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

	private boolean scrollEnabled = true;

	@Override
	public boolean supportsPredictiveItemAnimations() {
		// Returning true lets RecyclerView run predictive item animations with this layout.
		return true;
	}

	@Override
	public boolean canScrollVertically() {
		//Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
		return scrollEnabled && super.canScrollVertically();
	}

	protected ScrollableStaggeredGridLayoutManager() {
		super(1, VERTICAL);
	}
}
