package com.hv.galsarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import testsupport.Waits;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void launcherGoesOnToDashboardWithDataAndAction() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .setData(Uri.parse("galsarel://station/1"));
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, launch).setup();

        // The config load runs on a worker thread: wait for the hand-over in real time.
        Waits.waitFor(() -> Shadows.shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertEquals(Uri.parse("galsarel://station/1"), next.getData());
    }
}
