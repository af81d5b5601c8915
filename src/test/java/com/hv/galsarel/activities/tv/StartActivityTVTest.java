package com.hv.galsarel.activities.tv;

import static com.hv.galsarel.activities.tv.TvTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.hv.galsarel.R;
import com.hv.galsarel.stubserver.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.RadioApi;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTVTest {

    private ApiServer server;

    @After
    public void stopServer() {
        System.clearProperty(RadioApi.API_ROOT_PROPERTY);
        if (server != null) server.stop();
    }

    @Test
    public void theTvLauncherOpensTheDashboard() {
        StartActivityTV activity = Robolectric.buildActivity(StartActivityTV.class, TvTestSupport.launcherIntent()).setup().get();

        assertEquals(DashBoardActivityTV.class.getName(), TvTestSupport.nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndRetryOpensTheDashboard() throws Exception {
        // No server at this root: the config load fails.
        System.setProperty(RadioApi.API_ROOT_PROPERTY, "http://127.0.0.1:1/");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        StartActivityTV activity = Robolectric.buildActivity(StartActivityTV.class, intent).setup().get();
        View error = activity.findViewById(R.id.error);
        await(() -> error.getVisibility() == View.VISIBLE);

        server = ApiServer.start(0);
        System.setProperty(RadioApi.API_ROOT_PROPERTY, server.root());
        error.findViewById(R.id.error_button).performClick();

        await(activity::isFinishing);
        assertEquals(DashBoardActivityTV.class.getName(), TvTestSupport.nextStarted(activity));
    }
}
