/*
 * Marks the owning fragment's transition done about 10 ms after its enter animation ends. It
 * checks that the fragment is still added both when the animation ends and when the delayed call
 * runs.
 */
package app.fragments;

import android.os.Handler;
import android.view.animation.Animation;

class FragmentAnimationListener implements Animation.AnimationListener {

    final BaseFragment owner;

    FragmentAnimationListener(final BaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Removes itself from the animation so it fires only once.
        animation.setAnimationListener(null);
        if (owner.isAdded()) {
            new Handler().postDelayed(() -> {
                if (owner.isAdded())
                    owner.markTransitionDone();
            }, 10);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
