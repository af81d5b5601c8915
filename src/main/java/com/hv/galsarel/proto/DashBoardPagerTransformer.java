/*
 * ViewPager transformer that stacks pages like cards in one of two directions. changeCardAnimation
 * picks the direction, and updateViewPager must follow to install this transformer with the
 * matching drawing order. transformPage then sets alpha and translation from each page's offset to
 * the centre. Left-to-right pins the page leaving to the left and fades it while the next page
 * slides over it. Right-to-left slides the current page away normally and reveals the next page
 * pinned beneath it, fading in.
 */
package com.hv.galsarel.proto;

import android.support.annotation.IntDef;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DashBoardPagerTransformer implements ViewPager.PageTransformer {

    private boolean useAlpha = true;
    private boolean useReverseDrawingOrder = false;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LEFT_TO_RIGHT, RIGHT_TO_LEFT})
    public @interface CardAnimation {
    }

    /**
     * Values for CardAnimation; any other int falls to the left-to-right behaviour in both
     * switches.
     */
    public static final int LEFT_TO_RIGHT = 0;
    public static final int RIGHT_TO_LEFT = 1;

    private @CardAnimation
    int mCardAnimation = LEFT_TO_RIGHT;

    /**
     * Only left-to-right uses this flag: false keeps the pinned page fully opaque.
     */
    public void setUseAlpha(boolean useAlpha) {
        this.useAlpha = useAlpha;
    }

    public void changeCardAnimation(@CardAnimation int cardAnimation) {
        this.mCardAnimation = cardAnimation;
    }

    /**
     * Right-to-left needs reverse drawing order so that lower-position pages draw on top of the
     * pinned page behind them.
     */
    public void updateViewPager(ViewPager vp) {
        switch (mCardAnimation) {
            case RIGHT_TO_LEFT:
                useReverseDrawingOrder = true;
                vp.setPageTransformer(isUseReverseDrawingOrder(), this);
                break;
            case LEFT_TO_RIGHT:
            default:
                useReverseDrawingOrder = false;
                vp.setPageTransformer(isUseReverseDrawingOrder(), this);
        }
    }

    private boolean bringToFrontCall = false;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        switch (mCardAnimation) {
            case RIGHT_TO_LEFT:
                if (position < -1) { // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    view.setAlpha(0);
                } else if (position <= 0) { // [-1,0]
                    // Use the default slide transition when moving to the left page
                    view.setAlpha(1);
                    view.setTranslationX(0);
                    view.setScaleX(1);
                    view.setScaleY(1);
                } else if (position <= 1) { // (0,1]
                    // The incoming page starts at alpha 0.25 at position 1 and is clamped to fully
                    // opaque once position drops below 0.25; for example, 0.5 gives 0.75.
                    view.setAlpha(1.25f - position);
                    // A translation of minus the page offset cancels the swipe movement, so the
                    // page stays still under the leaving one.
                    view.setTranslationX(pageWidth * -position);
                } else { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    view.setAlpha(0);
                }
                break;
            case LEFT_TO_RIGHT:
            default:

                if (position < -1) { // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    view.setAlpha(0);
                } else if (position <= 0) { // [-1,0]
                    if (useAlpha) {
                        // At -0.5 the alpha is 0.6 and the translation is half a page width,
                        // cancelling the slide. At 0 the value 1.1 is clamped to 1.
                        view.setAlpha(1.1f + position);
                    } else {
                        view.setAlpha(1);
                    }
                    view.setTranslationX(pageWidth * -position);
                    if (!bringToFrontCall) {
                        bringToFrontCall = true;
                    }
                } else if (position <= 1) { // (0,1]
                    view.setAlpha(1);
                    view.setTranslationX(0);
                    bringToFrontCall = false;

                } else { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    view.setAlpha(0);
                }
                break;
        }
    }

    /**
     * updateViewPager overwrites this value from the card direction, so a value set through the
     * setter lasts only until that call.
     */
    public boolean isUseReverseDrawingOrder() {
        return useReverseDrawingOrder;
    }

    public void setUseReverseDrawingOrder(boolean useReverseDrawingOrder) {
        this.useReverseDrawingOrder = useReverseDrawingOrder;
    }
}
