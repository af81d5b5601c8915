/*
 * Drives the settings screen's integration list under Robolectric: it lays the list out, finds a
 * row by its visible name, clicks it and checks which activity settings starts for a result. The
 * Last.fm path builds that activity from the captured intent and submits a form whose login the
 * test expects to be refused. The Spotify path feeds a cancelled result back to settings. Both
 * paths rely on integrationBox to locate a row's clickable box.
 */
package com.hv.galsarel.activities.user;

import static testsupport.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.R;
import com.hv.galsarel.activities.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LastFmLoginActivityTest {

    /**
     * From the settings' integration rows: a refused Last.fm login keeps its screen open with a
     * message and Back returns to settings; a cancelled Spotify login leaves settings as it was.
     */
    @Test
    public void lastFmAndSpotifyCancelReturnToTheCaller() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = settings.findViewById(com.hv.galsarel.base.R.id.recycler);

        integrationBox(list, settings.getString(R.string.settings_integration_last_fm)).performClick();
        // The click may start the next screen later, so the test polls. Peeking leaves the started
        // intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(settings).peekNextStartedActivityForResult() != null);
        Intent lastFmIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LastFmLoginActivity.class.getName(), lastFmIntent.getComponent().getClassName());

        // The activity is built from the captured intent, so it sees whatever extras settings put
        // in it.
        Activity lastFm = Robolectric.buildActivity(LastFmLoginActivity.class, lastFmIntent).setup().get();
        ((EditText) lastFm.findViewById(R.id.form_first_field)).setText("ada");
        ((EditText) lastFm.findViewById(R.id.password)).setText("secret1");
        lastFm.findViewById(R.id.form_submit_button).performClick();
        // The refusal is shown only as a toast, so the test waits until one exists before checking
        // its text.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(lastFm.getString(R.string.lastfm_login_error), ShadowToast.getTextOfLatestToast());
        // After the error the screen stays open; only Back finishes it, which the next two lines
        // check.
        assertFalse(lastFm.isFinishing());
        lastFm.onBackPressed();
        assertTrue(lastFm.isFinishing());

        integrationBox(list, settings.getString(R.string.settings_integration_spotify)).performClick();
        waitFor(() -> shadowOf(settings).peekNextStartedActivityForResult() != null);
        Intent spotify = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertNotNull(spotify);
        // receiveResult hands RESULT_CANCELED with no data to the settings screen's result
        // handling, as if the Spotify screen had been left without signing in.
        shadowOf(settings).receiveResult(spotify, Activity.RESULT_CANCELED, null);
        assertFalse(settings.isFinishing());
    }

    /** The clickable box of the integration row whose name shows the text. */
    private static View integrationBox(RecyclerView list, String name) {
        // A RecyclerView binds children only after measure and layout. The 20000-pixel exact
        // height lets rows well past a normal screen height be laid out, so getChildCount can
        // reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameText = list.getChildAt(i).findViewById(com.hv.galsarel.base.R.id.integration_name);
            // Rows without a name view are skipped. contentEquals compares against the
            // CharSequence directly, so a styled text still matches by its characters.
            if (nameText != null && name.contentEquals(nameText.getText())) {
                return list.getChildAt(i).findViewById(com.hv.galsarel.base.R.id.integration_box);
            }
        }
        // The message carries the name, so a missing or renamed row shows which one was looked
        // for.
        throw new AssertionError("no integration row named " + name);
    }
}
