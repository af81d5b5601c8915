package com.hv.galsarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.hv.galsarel.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import api.RadioApi;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(RadioApi.API_ROOT_PROPERTY, server.root());
    }

    @After
    public void stopServer() {
        System.clearProperty(RadioApi.API_ROOT_PROPERTY);
        server.stop();
    }

    @Test
    public void launcherGoesOnToDashboardWithDataAndAction() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .setData(Uri.parse("galsarel://station/1"));
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, launch).setup();

        Intent next = null;
        // The config load runs on a background thread: wait in real time, not only on the looper.
        long deadline = System.currentTimeMillis() + 10_000;
        while (next == null && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(next);
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertEquals(Uri.parse("galsarel://station/1"), next.getData());
    }
}
