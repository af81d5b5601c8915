/*
 * Starts the dashboard with the app's own application class and checks the first-run consent flow.
 * The consent manager starts blocked, and the dashboard shows the terms dialog under the tag
 * "accept_terms". Pressing the dialog's positive button stores acceptance in Prefs, unblocks
 * consent and removes the dialog.
 */
package com.hv.galsarel.dialogs.m3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.proto.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import consent.CmpManager;

@RunWith(RobolectricTestRunner.class)
public class AppAcceptTermsDialogTest {

    @Test
    public void theFirstStartShowsTheTermsDialogAndAcceptingRecordsIt() {
        GalsarelApp app = (GalsarelApp) RuntimeEnvironment.getApplication();
        CmpManager consent = app.getCmpManager();
        // Before any screen opens, the manager already has the app's provider name and is blocked
        // until the terms are accepted.
        assertEquals("galsarel", consent.getProviderName());
        assertTrue(consent.isBlocked());

        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // Idling the main looper runs posted work, so the dialog fragment has been added before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        AppAcceptTermsDialog terms = (AppAcceptTermsDialog) dashboard.getSupportFragmentManager().findFragmentByTag("accept_terms");
        assertNotNull(terms);

        ((AlertDialog) terms.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second idle lets the effects of the click take hold before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Prefs.getInstance(app).isTermsAccepted());
        assertFalse(consent.isBlocked());
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("accept_terms"));
    }
}
