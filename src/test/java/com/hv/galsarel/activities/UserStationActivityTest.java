package com.hv.galsarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.hv.galsarel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserStationActivityTest {

    /**
     * The save button follows the trimmed url, but saving checks the url as typed: one that does
     * not itself start with http is refused and the screen stays open.
     */
    @Test
    public void urlNotStartingWithHttpIsRefused() {
        UserStationActivity activity = Robolectric.buildActivity(UserStationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.urlInput)).setText("  http://stream.example.com/live");
        ((EditText) activity.findViewById(R.id.nameInput)).setText("My stream");
        assertTrue(activity.findViewById(R.id.saveButton).isEnabled());

        activity.findViewById(R.id.saveButton).performClick();

        assertEquals(activity.getString(R.string.user_station_edit_add_station_message_invalid_url),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
