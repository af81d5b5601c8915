package com.hv.galsarel.activities;

import static org.junit.Assert.assertNotEquals;

import android.widget.Checkable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    @Test
    public void enableToggleSwitchesTheEqualizer() {
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        Checkable toggle = activity.findViewById(com.hv.galsarel.base.R.id.enabled_checkbox);
        boolean before = toggle.isChecked();

        activity.findViewById(com.hv.galsarel.base.R.id.enabled_checkbox).performClick();

        assertNotEquals(before, toggle.isChecked());
    }
}
