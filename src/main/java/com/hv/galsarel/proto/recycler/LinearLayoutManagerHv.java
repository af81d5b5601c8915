/*
 * Linear layout manager used as a base for lists: it keeps the constructing context for
 * subclasses, logs index errors thrown during child layout as warnings instead of letting them
 * propagate, and turns off predictive item animations.
 */
package com.hv.galsarel.proto.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bugsnag.android.Severity;

import logging2.Logger;

public class LinearLayoutManagerHv extends LinearLayoutManager {

    /**
     * Set by every constructor; subclasses read it, e.g. to size extra layout space from the
     * display metrics.
     */
    protected Context context;

    public LinearLayoutManagerHv(Context context) {
        super(context);
        this.context = context;
    }

    public LinearLayoutManagerHv(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    public LinearLayoutManagerHv(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Layout inconsistency is reported instead of crashing
            Logger.logError(e, Severity.WARNING);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the pre-layout pass that predictive change
        // animations rely on.
        return false;
    }
}
