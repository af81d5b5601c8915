/*
 * Checks that the slider's card header is shown and uses the typeface created from the fonts
 * asset, as recorded by Robolectric's typeface shadow.
 */
package com.hv.galsarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.hv.galsarel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartSliderActivityTest {

    @Test
    public void slideHeaderShowsInTheAssetFont() {
        StartSliderActivity activity = Robolectric.buildActivity(StartSliderActivity.class).setup().get();

        TextView header = activity.findViewById(R.id.cardHeader);
        assertTrue(header.isShown());
        // The shadow's family name is the asset path the typeface was created from, so the test
        // compares paths rather than font names.
        assertEquals("fonts/Montserrat-Regular.otf",
                Shadows.shadowOf(header.getTypeface()).getFontDescription().getFamilyName());
    }
}
