/*
 * Smooth scroller for vertical lists that stops with the target view aligned to the end of the
 * list.
 */
package stationlist;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class NearestSnapScroller extends LinearSmoothScroller {

	public NearestSnapScroller(Context context) {
		super(context);
	}

	@Override
	protected int getVerticalSnapPreference() {
		return SNAP_TO_END;
	}

}
