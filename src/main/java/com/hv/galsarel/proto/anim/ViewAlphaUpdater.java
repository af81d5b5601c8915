/*
 * Fades a view by turning each integer update from its base class into an alpha, dividing by 100.
 * Min and max are alphas from 0 to 1, scaled to 0 to 100 before they are handed to the base
 * class's from and to values. The setters and overridden methods return this so calls can be
 * chained.
 */
package com.hv.galsarel.proto.anim;

import android.view.View;

import com.hv.galsarel.helpers.n;

public class ViewAlphaUpdater extends n {

    private View mView;
    private float min = 0;
    private float max = 1;

    public ViewAlphaUpdater(View view, long duration) {
        super(duration);
        mView = view;
        setOnUpdateListener(new n.c() {
            @Override
            public void onUpdate(int value) {
                // A value of 20 sets alpha 0.2.
                mView.setAlpha(value / 100f);
            }
        });
    }

    public ViewAlphaUpdater setMin(float min) {
        this.min = min;
        return this;
    }

    public ViewAlphaUpdater setMax(float max) {
        this.max = max;
        return this;
    }

    public ViewAlphaUpdater startFadeInOut(boolean fadeIn) {
        if (fadeIn) {
            startFadeIn();
        } else {
            startFadeOut();
        }
        return this;
    }

    @Override
    public ViewAlphaUpdater setOnEndListener(a_2 onEndListener) {
        super.setOnEndListener(onEndListener);
        return this;
    }

    @Override
    public ViewAlphaUpdater setStartDelay(long startDelay) {
        super.setStartDelay(startDelay);
        return this;
    }

    public void startFadeIn() {
        // startFadeIn sends min as the target and max as the start; startFadeOut swaps them.
        setToColor((int) (min * 100));
        setFromColor((int) (max * 100));
        start();
    }

    public void startFadeOut() {
        setFromColor((int) (min * 100));
        setToColor((int) (max * 100));
        start();
    }
}
