/*
 * Checks BillingPrefsStore through its PurchaseCache side. Each reading is made on a newly built
 * store, so the state must outlast the instance that wrote it. A fresh store is not premium. An
 * unverified put leaves the cache non-empty but not purchased. A verified put makes a new store
 * premium, ad-free and active, with purchase data.
 */
package billing.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.billing.PurchaseCache;
import app.billing.PurchaseRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs with a plain Application, since the store needs only a context.
 */
@RunWith(RobolectricTestRunner.class)
// GalsarelApp is not in the build yet; the store needs only a context.
@Config(application = Application.class)
public class BillingPrefsStoreTest {

    @Test
    public void freeUntilTheBillingRepositoryRecordsAVerifiedPurchase() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(new BillingPrefsStore(context).isPremium());

        // A purchase that failed verification is recorded as not premium.
        PurchaseCache cache = new BillingPrefsStore(context);
        cache.put(false, new PurchaseRecord("purchase_info", 1L));
        assertFalse(cache.isEmpty());
        // A new instance reads what the earlier one stored, and an unverified record does not
        // count as purchased.
        assertFalse(new BillingPrefsStore(context).isPurchased());

        PurchaseRecord verified = new PurchaseRecord("purchase_info", 2L);
        // Fills isValid and signature before a verified put; afterwards, reading the record back
        // under purchase_info gives hasPurchaseData true.
        verified.isValid = "{}";
        verified.signature = "sig";
        cache.put(true, verified);
        BillingPrefsStore other = new BillingPrefsStore(context);
        assertTrue(other.isPremium() && other.isAdFree() && other.isPremiumActive());
        // Reads the record by the same purchase_info key, with 0L passed as the default.
        assertTrue(other.get("purchase_info", 0L).hasPurchaseData());
    }
}
