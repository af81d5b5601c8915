/*
 * Follows a settings deep link one hop at a time. The view intent is resolved through the package
 * manager, the proxy activity is built with it, the dashboard is built from the intent the proxy
 * started, and a settings screen is then looked for among the intents the dashboard started.
 * Robolectric does not run a started activity by itself, so each step builds the next activity
 * from the previous one's intent.
 */
package com.hv.galsarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.activities.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkProxyTest {

    /** A galsarel://open_settings link goes through the proxy to the dashboard, which opens the settings. */
    @Test
    public void settingsLinkOpensSettings() {
        GalsarelApp app = (GalsarelApp) RuntimeEnvironment.getApplication();
        // This is set before any activity is built, so every step below runs with the intro
        // already marked as shown.
        app.setIntroShown();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("galsarel://open_settings"));
        // This checks the manifest: the link must resolve to the proxy, not straight to the
        // dashboard or to settings.
        assertEquals(DeepLinkProxy.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        DeepLinkProxy proxy = Robolectric.buildActivity(DeepLinkProxy.class, link).setup().get();
        Intent next = shadowOf(proxy).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());

        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(dash).getNextStartedActivity();
        // The dashboard may start other activities first, so its queue of started intents is
        // drained until settings turns up or the queue runs out and returns null.
        while (opened != null && !SettingsActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(dash).getNextStartedActivity();
        }
        assertNotNull(opened);
    }
}
