/*
 * A RecyclerView that, when its nested-scrolling feature is on, tracks one vertical
 * nested-scrolling child and lets touches reach that child first. onNestedScrollAccepted records
 * the child, and onNestedScroll notes whether the child consumed vertical scroll or left some
 * over. dispatchTouchEvent blocks interception while a child is tracked, then dispatches the event
 * again when the child did not handle it or left scroll unconsumed. onStopNestedScroll clears this
 * tracking in either mode, and size changes are passed to an optional listener.
 */
package com.hv.galsarel.proto.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class NestedRecyclerView extends RecyclerView {

	/**
	 * Target of the last accepted nested scroll; non-null while a nested gesture is active.
	 */
	private View nestedScrollChild = null;
	/**
	 * Set once the child consumes vertical scroll; after that, further reports for the gesture are
	 * ignored.
	 */
	private boolean verticalScrollConsumed = false;
	/**
	 * Set when the child reports unconsumed vertical scroll before consuming any, which makes
	 * dispatchTouchEvent dispatch the event a second time.
	 */
	private boolean unconsumedScroll = false;
	/**
	 * While true, onInterceptTouchEvent returns false so the event reaches the child.
	 */
	private boolean interceptBlocked = false;
	private boolean nestedScrollingEnabled = false;

	private OnSizeChangedListener onSizeChangedListener;

	public NestedRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (nestedScrollingEnabled) {
			boolean hasNestedChild = nestedScrollChild != null;
			if (hasNestedChild) {
				// The first pass runs with interception blocked, so the child gets the event.
				interceptBlocked = true;
			}
			boolean result = super.dispatchTouchEvent(e);

			if (hasNestedChild) {
				interceptBlocked = false;

				if (!result || unconsumedScroll) {
					// The second pass allows interception, so this list can take the gesture the
					// child declined or let pass through.
					result = super.dispatchTouchEvent(e);
				}
			}

			return result;
		} else {
			return super.dispatchTouchEvent(e);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (nestedScrollingEnabled) {
			return !interceptBlocked && super.onInterceptTouchEvent(e);
		} else {
			return super.onInterceptTouchEvent(e);
		}
	}

	@Override
	public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
		return super.onNestedFling(target, velocityX, velocityY, consumed);
	}

	@Override
	public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
		return super.onNestedPreFling(target, velocityX, velocityY);
	}

	@Override
	public void onNestedPreScroll(@NonNull View target, int dx, int dy, int[] consumed) {
		super.onNestedPreScroll(target, dx, dy, consumed);
	}

	@Override
	public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		if (nestedScrollingEnabled) {
			// Only the tracked child counts, and only until it has consumed some vertical scroll.
			if (target == nestedScrollChild && !verticalScrollConsumed) {
				if (dyConsumed != 0) {
					verticalScrollConsumed = true;
					unconsumedScroll = false;
				} else if (dyUnconsumed != 0) {
					unconsumedScroll = true;
					// The target's parent may intercept again, so the outer list can take over the
					// gesture.
					target.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		} else {
			super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
		}
	}

	@Override
	public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {
		// Tracking is reset at the start of each accepted vertical nested scroll.
		if (nestedScrollingEnabled && axes != ViewCompat.SCROLL_AXIS_NONE) {
			nestedScrollChild = target;
			verticalScrollConsumed = false;
			unconsumedScroll = false;
		}
		super.onNestedScrollAccepted(child, target, axes);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onSizeChangedListener != null) {
			onSizeChangedListener.onSizeChanged(w, h);
		}
	}

	@Override
	public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int nestedScrollAxes) {
		if (nestedScrollingEnabled) {
			// Accepts only nested scrolls that include the vertical axis.
			return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
		} else {
			return super.onStartNestedScroll(child, target, nestedScrollAxes);
		}
	}

	@Override
	public void onStopNestedScroll(@NonNull View target) {
		// Cleared even when the feature is off, so no tracked child outlives the gesture.
		nestedScrollChild = null;
		verticalScrollConsumed = false;
		unconsumedScroll = false;
	}

	public void setOnSizeChanged(OnSizeChangedListener listener) {
		this.onSizeChangedListener = listener;
	}

	public void setUseNestedScrollingFeature(boolean useNestedScrollingFeature) {
		nestedScrollingEnabled = useNestedScrollingFeature;
	}

	public interface OnSizeChangedListener {

		void onSizeChanged(int w, int h);
	}
}
