/*
 * Sends ACTION_SET_ALARM for 7:30 to AlarmApiCalls. Checks that it forwards the request to
 * DashBoardActivity with the app's SET_ALARM action and the hour extra, then finishes. The
 * forwarded intent is started by hand and must show AlarmSetupFragment once the main looper runs.
 */
package com.hv.galsarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.AlarmClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import alarms.AlarmSetupFragment;

@RunWith(RobolectricTestRunner.class)
public class AlarmApiCallsTest {

    /** The system's "set alarm" request opens the dashboard on the alarm editor. */
    @Test
    public void setAlarmOpensTheAlarmEditor() {
        Intent request = new Intent(AlarmClock.ACTION_SET_ALARM)
                .putExtra(AlarmClock.EXTRA_HOUR, 7)
                .putExtra(AlarmClock.EXTRA_MINUTES, 30);
        AlarmApiCalls proxy = Robolectric.buildActivity(AlarmApiCalls.class, request).setup().get();

        // Robolectric only records the started intent; nothing is launched.
        Intent next = shadowOf(proxy).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.hv.galsarel.SET_ALARM", next.getAction());
        assertEquals(7, next.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        // AlarmApiCalls finishes itself right after forwarding the request.
        assertTrue(proxy.isFinishing());

        // The dashboard is built by hand from the recorded intent, since the recorded start does
        // not launch it.
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, next).setup().get();
        // Runs the main looper's pending work, so the editor fragment has been shown before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dash.getVisibleFragment() instanceof AlarmSetupFragment);
    }
}
