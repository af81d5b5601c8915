/*
 * Checks the equalizer screen: the enable checkbox flips on a click, and picking a preset puts
 * that preset's gains into each band's label. Preset rows and label updates appear later, so the
 * test polls with Waits instead of asserting once.
 */
package com.hv.galsarel.activities;

import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Views;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    @Test
    public void enableToggleSwitchesTheEqualizer() {
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        Checkable toggle = activity.findViewById(com.hv.galsarel.base.R.id.enabled_checkbox);
        // The start state is whatever the screen loads, so the check compares against it rather
        // than against a fixed true or false.
        boolean before = toggle.isChecked();

        activity.findViewById(com.hv.galsarel.base.R.id.enabled_checkbox).performClick();

        assertNotEquals(before, toggle.isChecked());
    }

    @Test
    public void aPresetSetsItsOwnGains() {
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        View presets = activity.findViewById(com.hv.galsarel.base.R.id.preset_container);
        // Preset rows are filled in after setup, so the test polls until a row showing "Folk"
        // exists in the container before clicking it.
        Waits.waitFor(() -> Views.findText(presets, "Folk") != null);

        Views.findText(presets, "Folk").performClick();

        // Folk's bands are 6, 0, 0, 4 and -2 dB; the labels show what the bars hold once saved.
        int[] labels = {com.hv.galsarel.base.R.id.bandValue1, com.hv.galsarel.base.R.id.bandValue2,
                com.hv.galsarel.base.R.id.bandValue3, com.hv.galsarel.base.R.id.bandValue4, com.hv.galsarel.base.R.id.bandValue5};
        // The gains are written the way the labels format them, with one decimal place, in band
        // order 1 to 5.
        String[] gains = {"6.0", "0.0", "0.0", "4.0", "-2.0"};
        for (int i = 0; i < labels.length; i++) {
            TextView label = activity.findViewById(labels[i]);
            String gain = gains[i];
            // The lambda needs effectively final locals, hence label and gain. Each band is polled
            // until its label reads the gain and is on screen; for example, the fourth label must
            // read "4.0".
            Waits.waitFor(() -> gain.contentEquals(label.getText()) && label.isShown());
        }
    }
}
