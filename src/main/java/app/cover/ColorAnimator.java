/*
 * Animates a color between two ARGB ints and reports each frame to a listener. Callers configure
 * it through chained setters and then call start. start builds a fresh ValueAnimator from the
 * stored from, to, duration and start delay, using ArgbEvaluator and a decelerating curve. The
 * start, update and end listener fields are read only when each callback fires, so replacing one
 * after start affects the next callback. start has to run before cancel, because cancel uses the
 * animator that start creates.
 */
package app.cover;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

public class ColorAnimator {

    private int from;
    private int to;
    /**
     * Only assigned here and never changed by a setter, so every animation begins without delay.
     */
    private long startDelay = 0;
    private long duration;
    private ValueAnimator animator;
    private OnStartListener startListener;
    private OnUpdateListener updateListener;
    private OnEndListener endListener;

    public ColorAnimator(long duration) {
        this.duration = duration;
    }

    public void cancel() {
        animator.cancel();
    }

    public ColorAnimator setFrom(int from) {
        this.from = from;
        return this;
    }

    public ColorAnimator setEndListener(OnEndListener listener) {
        this.endListener = listener;
        return this;
    }

    public ColorAnimator setStartListener(OnStartListener listener) {
        this.startListener = listener;
        return this;
    }

    public ColorAnimator setUpdateListener(OnUpdateListener listener) {
        this.updateListener = listener;
        return this;
    }

    public ColorAnimator setTo(int to) {
        this.to = to;
        return this;
    }

    /**
     * Each call builds a new animator from the current from/to. An earlier one is cancelled
     * before its reference is replaced.
     */
    public void start() {
        if (animator != null) animator.cancel();
        // ArgbEvaluator interpolates the alpha, red, green and blue channels separately. Halfway
        // from opaque black to opaque white therefore gives a gray, not the arithmetic mean of the
        // two ints.
        animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);

        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            // The evaluator yields a boxed Integer, which is unboxed into the int that the update
            // listener takes.
            Integer value = (Integer) animation.getAnimatedValue();
            if(updateListener != null) updateListener.onUpdate(value);
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(startListener != null) startListener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The framework also delivers onAnimationEnd after cancel is called on an animator
                // that has started, so the end listener fires for cancelled runs as well.
                if(endListener != null) endListener.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    public interface OnStartListener {
        void onStart();
    }

    public interface OnEndListener {
        void onEnd();
    }

    public interface OnUpdateListener {
        void onUpdate(int color);
    }
}
