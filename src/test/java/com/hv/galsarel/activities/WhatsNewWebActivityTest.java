/*
 * Checks that the what's-new screen loads the URL stored under info_url into its web view.
 */
package com.hv.galsarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhatsNewWebActivityTest {

    /** The what's-new page the config names opens in the screen's web view. */
    @Test
    public void opensTheConfiguredPage() {
        // The URL is stored before the activity is built, so it is in place when the screen is
        // created.
        Prefs.get(RuntimeEnvironment.getApplication()).putString("info_url", "http://127.0.0.1/whats-new");
        // The isFromAppStartup extra set to true opens the screen as it would be opened at app
        // startup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhatsNewWebActivity.class).putExtra("isFromAppStartup", true);
        Activity activity = Robolectric.buildActivity(WhatsNewWebActivity.class, intent).setup().get();

        WebView web = activity.findViewById(R.id.webView);
        assertTrue(web.isShown());
        // getLastLoadedUrl returns the URL the shadow web view was last asked to load.
        assertEquals("http://127.0.0.1/whats-new", shadowOf(web).getLastLoadedUrl());
    }
}
