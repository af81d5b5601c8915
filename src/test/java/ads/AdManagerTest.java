/*
 * A Robolectric test of AdManager's interstitial path. It writes the stored ads config into Prefs,
 * loads an interstitial and runs the main looper until it is ready. It then shows the ad on a real
 * activity and expects a second load to be refused.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdActivity;
import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.proto.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void anInterstitialShowsOnceAndIsThenCapped() {
        GalsarelApp app = (GalsarelApp) RuntimeEnvironment.getApplication();
        // The ads config as the server's config run stores it: one interstitial unit, capping on
        // with one show an hour.
        Prefs.getInstance(app)
                .putInt("ads_interstitial_high_status", 1)
                .putString("ads_interstitial_high_unit_id", "interstitial-unit")
                .putInt("ads_interstitial_frequency_capping_status", 1)
                .putInt("ads_interstitial_frequency_capping_impressions", 1)
                .putInt("ads_interstitial_frequency_capping_time_seconds", 3600);
        AdManager ads = app.getAdManager();

        assertTrue(ads.loadInterstitial("test"));
        // The test drains pending main-thread work before expecting the loaded ad to be ready.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isInterstitialReady());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads.showInterstitialAd(activity, "stop");
        // The shadow records the activity the show started instead of launching it; the ads
        // library's AdActivity is expected.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());
        // Showing uses up the loaded ad, so none is ready afterwards.
        assertFalse(ads.isInterstitialReady());

        // Capped: no new interstitial within the hour.
        assertFalse(ads.loadInterstitial("after show"));
    }
}
