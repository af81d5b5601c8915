/*
 * Sets the spacing around each RecyclerView item from its layout position. When noOffsets is set,
 * or the adapter is not a DashAdapter with at least one card, all four sides are zero.
 */
package app.dash;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanCount;
    private final boolean horizontal;
    private final boolean includeEdge;
    private final boolean noOffsets;

    public SpacingItemDecoration(int spacing,
                                 int spanCount,
                                 boolean includeEdge,
                                 boolean horizontal,
                                 boolean noOffsets) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.horizontal = horizontal;
        this.includeEdge = includeEdge;
        this.noOffsets = noOffsets;
    }

    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, RecyclerView parent, @NotNull RecyclerView.State state) {
        boolean hasItems = parent.getAdapter() instanceof DashAdapter
                && ((DashAdapter) parent.getAdapter()).countCards() > 0;

        // The position is read before the noOffsets check, though that branch does not use it.
        final int listPosition = parent.getChildLayoutPosition(view);
        if (noOffsets) {
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            return;
        }
        if (hasItems) {
            if (horizontal) {
                outRect.left = listPosition == 0 ? 0 : spacing;
            } else {
                outRect.right = listPosition == 0 ? 0 : spacing;
            }
            if (includeEdge && listPosition < spanCount) {
                outRect.bottom = spacing / 2;
            } else {
                // Position 0 gets only half the spacing below it, and every later item gets the
                // full spacing.
                outRect.bottom = listPosition == 0 ? (spacing / 2) : spacing;
            }
            if (includeEdge) {
                if (listPosition == 0) {
                    outRect.top = 0;
                    outRect.left = 0;
                    outRect.right = 0;
                }
            } else {
                outRect.top = 0;
                if (horizontal) {
                    outRect.right = 0;
                } else {
                    outRect.left = 0;
                }
            }
        } else {
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
        }
    }
}
