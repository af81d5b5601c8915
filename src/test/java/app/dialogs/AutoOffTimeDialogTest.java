/*
 * Checks that a running SleepTimer keeps running while PlayerActivity shows its dialog, tagged
 * auto_off_value, and stops once the main looper's clock passes its time.
 */
package app.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.hv.galsarel.activities.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

import app.sleep.SleepTimer;

@RunWith(RobolectricTestRunner.class)
public class AutoOffTimeDialogTest {

    @Test
    public void runningTimerShowsItsDialogAndEndsAfterItsTime() {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        SleepTimer.getInstance().start(60_000);

        activity.showSleepTimerDialog();
        // Idling runs the pending fragment transaction so the dialog can be found by its tag.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("auto_off_value");
        assertNotNull(dialog);
        assertTrue(SleepTimer.getInstance().isRunning());

        // idleFor advances the paused main looper's clock and runs what falls due, including the
        // timer's end.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        assertFalse(SleepTimer.getInstance().isRunning());
    }
}
