package stationlist;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller that snaps the target view to the start and shifts it by a 16dp offset.
 */
public class PaddedSmoothScroller extends LinearSmoothScroller {

	private final int offsetPx;

	public PaddedSmoothScroller(Context context) {
		super(context);
		// 16dp becomes whole pixels, for example 16 * 2.75 = 44 px; fractions are truncated.
		float dp = 16f;
		float density = context.getResources().getDisplayMetrics().density;
		this.offsetPx = (int) (dp * density);
	}

	@Override
	public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
		// Adds the offset to the snap distance, so the target stops offsetPx past the start edge
		// instead of flush with it.
		return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) + offsetPx;
	}

	@Override
	protected int getVerticalSnapPreference() {
		return SNAP_TO_START;
	}

}
