/*
 * Seek bar for the mini player whose only addition sets progress and maximum together.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SeekBarMiniPlayer extends AppCompatSeekBar {

    public SeekBarMiniPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A negative max keeps the current one; for example, (30, -1) with max 100 sets 0, then max
     * 100, then 30. Dropping to 0 first means the new max never has to clamp a larger old
     * progress.
     */
    public void setProgressWithMax(final int newProgress, int newMax) {
        if(newMax < 0) {
            newMax = getMax();
        }
        final int max = newMax;
        Runnable progressUpdater = () -> {
            setProgress(0);
            setMax(max);
            setProgress(newProgress);
        };
        progressUpdater.run();
        // The same update is applied now and again after the view's queued messages.
        post(progressUpdater);
    }
}
