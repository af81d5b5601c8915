/*
 * Robolectric tests for the TV start screen, which loads the app config and then opens the
 * dashboard. The first test starts it as the TV launcher would; the second points RadioApi at an
 * unreachable root through a system property so the load fails, then points it back at the
 * ServerRule server before pressing retry.
 */
package com.hv.galsarel.activities.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.hv.galsarel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.RadioApi;
import testsupport.ServerRule;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTVTest {

    @Rule
    public final ServerRule api = new ServerRule();

    @Test
    public void theTvLauncherOpensTheDashboard() {
        Intent launcher = TvTestSupport.launcherIntent();
        // The launcher intent must resolve to StartActivityTV, proving the manifest's leanback
        // launcher entry points at it.
        assertEquals(StartActivityTV.class.getName(), launcher.getComponent().getClassName());

        StartActivityTV activity = Robolectric.buildActivity(StartActivityTV.class, launcher).setup().get();

        assertEquals(DashBoardActivityTV.class.getName(), TvTestSupport.nextStarted(activity));
        // After starting the dashboard, the start screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndRetryOpensTheDashboard() {
        // No server at this root: the config load fails.
        System.setProperty(RadioApi.API_ROOT_PROPERTY, "http://127.0.0.1:1/");
        // The intent is built here rather than by launcherIntent, which would first resolve
        // through the package manager.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        StartActivityTV activity = Robolectric.buildActivity(StartActivityTV.class, intent).setup().get();
        View error = activity.findViewById(R.id.error);
        // The failed load shows the error view asynchronously, so the test waits for it to become
        // visible.
        Waits.waitFor(() -> error.getVisibility() == View.VISIBLE);

        // The property is pointed back at the rule's server before retry, so the second config
        // load can succeed.
        System.setProperty(RadioApi.API_ROOT_PROPERTY, api.server.root());
        error.findViewById(R.id.error_button).performClick();

        Waits.waitFor(activity::isFinishing);
        assertEquals(DashBoardActivityTV.class.getName(), TvTestSupport.nextStarted(activity));
    }
}
