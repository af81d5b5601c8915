package com.hv.galsarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.hv.galsarel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class UserStationActivityTest {

    /**
     * The save button follows the trimmed url, and so does saving: a url typed with spaces before
     * its http is saved and the screen closes.
     */
    @Test
    public void urlWithSpacesBeforeHttpIsSaved() {
        UserStationActivity activity = Robolectric.buildActivity(UserStationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.urlInput)).setText("  http://stream.example.com/live");
        ((EditText) activity.findViewById(R.id.nameInput)).setText("My stream");
        assertTrue(activity.findViewById(R.id.saveButton).isEnabled());

        activity.findViewById(R.id.saveButton).performClick();

        Waits.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.user_station_edit_add_station_message_saved),
                ShadowToast.getTextOfLatestToast());
    }
}
