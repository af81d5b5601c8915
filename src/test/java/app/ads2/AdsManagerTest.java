/*
 * Checks AdsManager.shouldInitMobileAds: it is false until terms_accepted is true, and false again
 * once a purchase record is stored in BillingPrefsStore.
 */
package app.ads2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.hv.galsarel.proto.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.billing.PurchaseRecord;
import billing.store.BillingPrefsStore;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    @Test
    public void mobileAdsStartOnlyOnceTermsAreAcceptedAndNothingWasBought() {
        Context context = RuntimeEnvironment.getApplication();
        Prefs prefs = Prefs.getInstance(context);
        prefs.putBoolean("terms_accepted", false);
        assertFalse(AdsManager.shouldInitMobileAds(context));

        prefs.putBoolean("terms_accepted", true);
        assertTrue(AdsManager.shouldInitMobileAds(context));

        // A record with isValid and signature filled, stored as below, counts as a purchase and
        // turns mobile ads off again.
        PurchaseRecord verified = new PurchaseRecord("test", 1L);
        verified.isValid = "{}";
        verified.signature = "signature";
        new BillingPrefsStore(context).put(true, verified);
        assertFalse(AdsManager.shouldInitMobileAds(context));
    }
}
