/*
 * A RecyclerView that decides, while a gesture is in progress, whether its parent may intercept
 * touches. On ACTION_DOWN it blocks the parent. On each move it keeps blocking while horizontal
 * motion dominates, and releases the parent once vertical motion exceeds the slop. The listener
 * only watches events and never consumes them.
 */
package ui.actions;

import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeGuardRecyclerView extends RecyclerView {

    private final float velocityLow = 30;
    private final float velocityMid = 60;
    private final float velocityHigh = 120;

    @SuppressWarnings("all") private final float offsetLeft = -60F;
    @SuppressWarnings("all") private final float offsetRight = -120F;

    private boolean touchEnabled = true;
    private float downX = -1;
    private float downY = -1;
    private double scaleFactor = 0;

    private final int slop;

    private void setupTouchListener(@NonNull Context context) {

        addOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // The deltas are measured from the previous event, not from the down
                        // point, because lastX and lastY are overwritten on every event. A step
                        // from (100,200) to (115,205) keeps the parent blocked. A step to
                        // (102,215) releases it, since 15 is more than 2 and more than the slop of
                        // 10. A step of (2,8) changes nothing.
                        if (Math.abs(event.getX() - lastX) > Math.abs(event.getY() - lastY)) {
                            recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                        } else if(Math.abs(event.getY() - lastY) > slop) {
                            recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Keep the parent from intercepting until the gesture direction is known
                        recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                lastX = event.getX();
                lastY = event.getY();
                // Returning false leaves all scrolling and item clicks to the RecyclerView itself.
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

    }

    private float lastX = 0;
    private float lastY = 0;

    public SwipeGuardRecyclerView(@NonNull Context context) {
        super(context);

        setupTouchListener(context);
        // Assigned after the listener is registered. This is fine because the listener reads it
        // only when touch events arrive, after the constructor has finished.
        slop = 10;
    }

}
