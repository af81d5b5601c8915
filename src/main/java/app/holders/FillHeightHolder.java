/*
 * Stretches a row so it fills the space left below it in its RecyclerView. fillRemainingHeight
 * waits for the next global layout and removes its listener there, so it acts once per call. It
 * then grows the row's layout height by the gap between the row's bottom and the list's measured
 * height.
 */
package app.holders;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

public class FillHeightHolder extends BaseHolder {

    public FillHeightHolder(View rootView) {
        super(rootView);
    }

    public void fillRemainingHeight() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewParent parent = rootView.getParent();
                if (parent != null) {
                    // The parent must be a RecyclerView, or this cast throws.
                    RecyclerView recyclerView = (RecyclerView) parent;

                    final int recyclerViewHeight = recyclerView.getMeasuredHeight();
                    final int bottomSpace = recyclerViewHeight - rootView.getBottom();
                    if (bottomSpace > 0) {
                        final ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                        // Example: a list 1000 px tall, a row bottom at 800 and a row height of
                        // 100 give 300 px. The floor is 33 dp, which is 66 px at density 2.
                        layoutParams.height = Math.max(rootView.getMeasuredHeight() + bottomSpace,
                                (int) (33f * rootView.getResources().getDisplayMetrics().density));
                        rootView.setLayoutParams(layoutParams);
                    }
                }
            }
        });
    }
}
