/*
 * Linear layout manager that asks RecyclerView to lay out extra space beyond the visible area, so
 * off-screen items are built before they scroll in. The extra amount is either passed in or
 * computed once from the default display's height at construction.
 */
package com.hv.galsarel.proto;

import android.content.Context;
import android.graphics.Point;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Display;
import android.view.WindowManager;

public class PreCachingLinearLayoutManager extends LinearLayoutManager {

    /**
     * -1 means not set; getExtraLayoutSpace treats any value at or below zero as no extra space.
     */
    private int extraLayoutSpace = -1;

    public PreCachingLinearLayoutManager(Context context) {
        super(context);
        calculateExtraLayoutSpace(context);
    }

    public PreCachingLinearLayoutManager(Context context, int defaultExtraLayoutSpace) {
        super(context);
        extraLayoutSpace = defaultExtraLayoutSpace;
    }

    public PreCachingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        calculateExtraLayoutSpace(context);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // For example, 2880 is returned as is, while the initial -1 or a passed zero or negative
        // value gives 0.
        if (extraLayoutSpace > 0) {
            return extraLayoutSpace;
        }
        return 0;
    }

    private void calculateExtraLayoutSpace(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            Point point = new Point();
            display.getSize(point);
            // One and a half screen heights: a display 1920 px tall gives 2880 px. If no display
            // is returned, the field stays -1.
            extraLayoutSpace = (int) (point.y * 1.5f);
        }
    }
}
