package com.hv.galsarel.proto.dashboard.layoutmanagers;

import androidx.recyclerview.widget.GridLayoutManager;

public class ScrollableGridLayoutManager extends GridLayoutManager {

	private boolean scrollEnabled = true;

	/**
	 * Vertical scrolling happens only while scrollEnabled is true and the grid itself scrolls
	 * vertically.
	 */
	@Override
	public boolean canScrollVertically() {
		//Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
		return scrollEnabled && super.canScrollVertically();
	}

	protected ScrollableGridLayoutManager() {
		super(null, 1);
	}
}
