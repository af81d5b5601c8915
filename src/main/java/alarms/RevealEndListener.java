/*
 * Handles the end of an alarm row's circular reveal: it cancels the animator and calls
 * notifyChange on the alarms table the adapter uses for its writes. The start, cancel and repeat
 * callbacks do nothing.
 */
package alarms;

import android.animation.Animator;

import androidx.annotation.NonNull;

import app.storage.AlarmsTable;

class RevealEndListener implements Animator.AnimatorListener {

    final AlarmsAdapter adapter;
    final AlarmsTable alarmsTable;

    RevealEndListener(AlarmsAdapter alarmsAdapter, AlarmsTable alarmsTable) {
        this.adapter = alarmsAdapter;
        this.alarmsTable = alarmsTable;
    }

    @Override
    public void onAnimationStart(@NonNull Animator animator) {

    }

    @Override
    public void onAnimationEnd(@NonNull Animator animator) {
        animator.cancel();
        alarmsTable.notifyChange();
    }

    @Override
    public void onAnimationCancel(@NonNull Animator animator) {

    }

    @Override
    public void onAnimationRepeat(@NonNull Animator animator) {

    }
}
