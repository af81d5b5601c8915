package com.hv.galsarel.activities.user;

import static testsupport.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.hv.galsarel.R;
import com.hv.galsarel.activities.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.hv.galsarel.proto.ActivityThemed;

@RunWith(RobolectricTestRunner.class)
public class LastFmLoginActivityTest {

    /**
     * A refused Last.fm login keeps its screen open with a message and Back returns to the caller;
     * a cancelled Spotify login leaves the screen it was started from as it was.
     */
    @Test
    public void lastFmAndSpotifyCancelReturnToTheCaller() {
        Activity lastFm = Robolectric.buildActivity(LastFmLoginActivity.class).setup().get();
        ((EditText) lastFm.findViewById(R.id.form_first_field)).setText("ada");
        ((EditText) lastFm.findViewById(R.id.password)).setText("secret1");
        lastFm.findViewById(R.id.form_submit_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(lastFm.getString(R.string.lastfm_login_error), ShadowToast.getTextOfLatestToast());
        assertFalse(lastFm.isFinishing());
        lastFm.onBackPressed();
        assertTrue(lastFm.isFinishing());

        ActivityThemed host = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        host.startSpotifyLogin();
        Intent spotify = shadowOf(host).getNextStartedActivityForResult().intent;
        assertNotNull(spotify);
        shadowOf(host).receiveResult(spotify, Activity.RESULT_CANCELED, null);
        assertFalse(host.isFinishing());
    }
}
