/*
 * Adds a fixed gap after each item by setting only the right inset. RecyclerView resets outRect to
 * zero before each call, so the left, top and bottom insets stay zero.
 */
package ui.actions;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int rightOffset;

    public SpacingItemDecoration(int rightOffset) {
        this.rightOffset = rightOffset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.right = rightOffset;
    }
}
