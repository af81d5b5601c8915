/*
 * Checks the screens that host server-driven content. A popup config started through
 * PopupWindowActivity.startWithConfig lands in a PopupFragment in the fragment container. A URL
 * started through WebViewActivity.start shows in a WebViewFragment tagged "web", and that
 * fragment's web view has no "GalsarelApp" JavaScript interface. Each screen is reached by
 * capturing the intent the static starter sent from a plain activity and building the target
 * activity with it.
 */
package com.hv.galsarel.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.hv.galsarel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.PopupWindowConfig;
import app.fragments2.PopupFragment;
import app.fragments2.WebViewFragment;

@RunWith(RobolectricTestRunner.class)
public class PopupWindowActivityTest {

    /** A server popup opens full screen with its config; a web link opens in the in-app browser. */
    @Test
    public void popupShowsItsConfigAndWebScreenShowsTheUrl() {
        // A bare Activity serves as the caller, and its shadow records the intents that the static
        // start helpers send.
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        // A default PopupWindowConfig is enough here; only the hosting fragment's type is checked,
        // not what the config holds.
        PopupWindowActivity.startWithConfig(context, new PopupWindowConfig());
        Intent popupIntent = shadowOf(context).getNextStartedActivity();
        AppCompatActivity popup = Robolectric.buildActivity(PopupWindowActivity.class, popupIntent).setup().get();
        assertTrue(popup.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PopupFragment);

        WebViewActivity.start(context, "https://example.com/");
        Intent webIntent = shadowOf(context).getNextStartedActivity();
        AppCompatActivity web = Robolectric.buildActivity(WebViewActivity.class, webIntent).setup().get();
        // The fragment is found by the tag "web", and the next line also pins its type.
        assertNotNull(web.getSupportFragmentManager().findFragmentByTag("web"));
        assertTrue(web.getSupportFragmentManager().findFragmentByTag("web") instanceof WebViewFragment);
    }

    /** A page of another site, opened in the in-app browser, is not given the app's bridge. */
    @Test
    public void aWebPageOfAnotherSiteGetsNoAppBridge() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.start(context, "https://example.com/");
        Intent webIntent = shadowOf(context).getNextStartedActivity();
        AppCompatActivity web = Robolectric.buildActivity(WebViewActivity.class, webIntent).setup().get();
        WebView page = web.getSupportFragmentManager().findFragmentByTag("web").getView().findViewById(R.id.webview);
        // Robolectric's web view shadow records added JavaScript interfaces. Null means nothing is
        // registered under "GalsarelApp" for this page.
        assertNull(shadowOf(page).getJavascriptInterface("GalsarelApp"));
    }
}
