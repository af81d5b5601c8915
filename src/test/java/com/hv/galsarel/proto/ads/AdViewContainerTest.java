/*
 * Checks that a bottom banner container, once mobile ads have finished initialising, holds an
 * AdView as its first child and has its waiting background removed. The test writes two
 * preferences, starts an activity, waits for AdsManager to report that initialisation is complete,
 * and then builds and sets up an AdViewContainer. It then idles the main looper so that the
 * container's load callbacks run.
 */
package com.hv.galsarel.proto.ads;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdView;
import com.hv.galsarel.proto.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ads2.AdsManager;

@RunWith(RobolectricTestRunner.class)
public class AdViewContainerTest {

    @Test
    public void theBottomBannerIsRequestedAndLoadsOnceMobileAdsRun() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both preferences are written before the activity and the ads are set up, so everything
        // created afterwards reads these values.
        Prefs.getInstance(context)
                .putBoolean("terms_accepted", true)
                .putInt("ads_bottom_high_status", 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdsManager.initMobileAds(activity, null);
        // Polls at most 100 times with a 20 ms sleep each time, about 2 s in all. Each round idles
        // the main looper so callbacks posted there can run. The assert after the loop fails if
        // initialisation never finished.
        for (int i = 0; i < 100 && !AdsManager.isMobileAdsInitialized(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AdsManager.isMobileAdsInitialized());

        AdViewContainer container = new AdViewContainer(activity);
        container.setActivity(activity);
        container.setBackgroundStyle();
        container.setupAd();
        // Runs what setupAd posted to the main looper, so the load has completed before the child
        // view and background are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(container.getChildAt(0) instanceof AdView);
        // Loaded: the waiting background is taken off.
        assertNull(container.getBackground());
    }
}
