/*
 * Shows the premium slider dialog over a PremiumInfoActivity host through showSliderActivity(host,
 * 3, false). It runs the looper so the dialog fragment is committed under the tag
 * AppPremiumInfoDialogSlider, then clicks the dialog's action button and expects
 * PremiumInfoActivity to be the next activity started.
 */
package app.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.hv.galsarel.activities.PremiumInfoActivity;
import com.hv.galsarel.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumInfoSliderDialogTest {

    @Test
    public void aFreeUsersSliderLeadsToThePremiumScreen() {
        PremiumInfoActivity host = Robolectric.buildActivity(PremiumInfoActivity.class).setup().get();
        PremiumInfoSliderDialog.showSliderActivity(host, 3, false);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("AppPremiumInfoDialogSlider");
        assertNotNull(dialog);

        dialog.getDialog().findViewById(R.id.actionButton).performClick();

        // getNextStartedActivity returns the earliest intent not yet taken, so any other activity
        // started before this one would fail the check.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(PremiumInfoActivity.class.getName(), next.getComponent().getClassName());
    }
}
