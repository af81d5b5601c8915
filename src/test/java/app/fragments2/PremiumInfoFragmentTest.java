/*
 * Drives the premium info screen's buy flow under Robolectric and checks that it ends without a
 * sale. The test writes a one-product cache file, builds the activity, and records the purchase
 * progress manager's callbacks in the order they arrive. It then polls the main looper in real
 * time until the buy view exists, clicks it, and polls again until two callbacks have come in.
 * Finally it expects exactly "started" then "ended", and checks that neither the activity nor the
 * billing prefs report a purchase.
 */
package app.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import org.robolectric.RuntimeEnvironment;

import com.hv.galsarel.activities.PremiumInfoActivity;
import com.hv.galsarel.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ads.PopupWindowConfig;
import app.billing.PurchaseDetails;
import billing.store.BillingPrefsStore;
import billing.store.PurchaseProgressManager;

@RunWith(RobolectricTestRunner.class)
public class PremiumInfoFragmentTest {

    @Test
    public void aBuyPressStartsAPurchaseThroughTheBillingClientAndTheScreenStaysFree() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The store's products as the premium repository keeps them from its last fetch.
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "premium.cache"))) {
            // The JSON holds a single product with sku premium_forever. Try-with-resources closes
            // the file before the activity is built, so the full content is on disk when the
            // screen starts.
            out.write(("{\"header_text\":\"Premium\",\"products\":[{\"sku\":\"premium_forever\","
                    + "\"product_name\":\"Forever\",\"product_desc\":\"One payment\",\"product_price\":\"9.99\"}]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        PremiumInfoActivity activity = Robolectric.buildActivity(PremiumInfoActivity.class).setup().get();
        // Entries are added in arrival order. An onItemLoaded call adds "loaded", which would
        // break the final equality, so the test also proves no item-loaded callback comes before
        // the purchase ends.
        List<String> progress = new ArrayList<>();
        activity.getPurchaseProgressManager().addListener(new PurchaseProgressManager.Listener() {
            @Override
            public void onPurchaseStarted() {
                progress.add("started");
            }

            @Override
            public void onPurchaseFinished() {
                progress.add("ended");
            }

            @Override
            public void onItemLoaded(@Nullable PurchaseDetails activated, @Nullable PopupWindowConfig popup) {
                progress.add("loaded");
            }
        });

        // buy stays null until the layout holding actionAgree is inflated. The loop stops at the
        // first hit or after 10 s; in the timeout case assertNotNull fails.
        View buy = null;
        // The products are read and fetched on background threads: wait in real time, up to 10 s.
        long deadline = System.currentTimeMillis() + 10_000;
        while (buy == null && System.currentTimeMillis() < deadline) {
            // Each pass moves the main looper's clock 100 ms so posted and delayed tasks run,
            // while the 10 ms real sleep lets the background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            buy = activity.findViewById(R.id.actionAgree);
            Thread.sleep(10);
        }
        assertNotNull(buy);
        assertEquals(activity.getString(com.hv.galsarel.translations.R.string.premium_info_buy_button),
                ((TextView) activity.findViewById(R.id.actionAgreeText)).getText().toString());

        buy.performClick();
        deadline = System.currentTimeMillis() + 10_000;
        // This waits for two entries, not for "ended" itself. If "loaded" arrived among the first
        // two, the size would reach 2 with the wrong pair and the equality below would fail.
        while (progress.size() < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }

        // The billing client found no store on this device: the purchase ended without a sale.
        assertEquals(List.of("started", "ended"), progress);
        assertFalse(activity.isPremium());
        assertFalse(new BillingPrefsStore(context).isPurchased());
    }
}
