/*
 * Adds spacing around the cells of a grid RecyclerView so every cell gets equal gaps. Each cell's
 * column is derived from its adapter position, assuming one column per item. With includeEdge the
 * outer edges get the full spacing too; without it, spacing appears only between cells.
 */
package app.iconpicker;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        int column = position % spanCount;

        if (includeEdge) {
            // Left and right are split so each column's two insets add up to the same width. For
            // spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right insets of 30/10, 20/20
            // and 10/30, so every inner gap is 10+20=30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets top spacing. Every row gets bottom spacing, which also fills
            // the gap between rows.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // For spanCount 3 and spacing 30, this gives left/right insets of 0/20, 10/10 and
            // 20/0, so the outer edges are 0 and inner gaps are 30.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Rows after the first get top spacing only, which places the gap between rows.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
