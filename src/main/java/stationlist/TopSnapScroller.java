/*
 * Smooth scroller for vertical lists that stops with the target view aligned to the start of the
 * list.
 */
package stationlist;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class TopSnapScroller extends LinearSmoothScroller {

	public TopSnapScroller(Context context) {
		super(context);
	}

	@Override
	protected int getVerticalSnapPreference() {
		return SNAP_TO_START;
	}

}
