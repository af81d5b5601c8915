package com.hv.galsarel.proto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import ads.PlayerManager;
import app.ads.PopupWindowConfig;
import app.billing.BillingViewModel;
import app.billing.BillingViewModelFactory;
import app.billing.PurchaseCallback;
import app.billing.PurchaseDetails;
import app.billing.StoreRequestFactory;
import app.billing.StoreResultFactory;

import billing.store.BillingPrefsStore;
import billing.store.PurchaseProgressManager;

/**
 * Base of the app's screens that knows the premium state (ActivityThemed builds on it). The state is
 * read from the purchase store each time, so a purchase recorded meanwhile is seen at once.
 */
public class ActivityBilling extends AppCompatActivity {

    public boolean isPremium() {
        return new BillingPrefsStore(this).isPremium();
    }

    public boolean isAdFree() {
        return new BillingPrefsStore(this).isAdFree();
    }

    /**
     * Ads (interstitials, banners) are off only for a user who bought the ad-free state.
     */
    public boolean isAdsDisabled() {
        return isAdFree();
    }

    /**
     * Set by the screens that sell (they create it with their billing mode); null elsewhere.
     */
    @Nullable
    protected BillingViewModel billingViewModel;

    @Nullable
    public BillingViewModel getBillingViewModel() {
        return billingViewModel;
    }

    public PlayerManager getPlayerManager() {
        return PlayerManager.getInstance(this);
    }

    private final billing.store.PurchaseProgressManager purchaseProgressManager = new billing.store.PurchaseProgressManager();

    /**
     * The purchase flow's progress for this screen's fragments.
     */
    public billing.store.PurchaseProgressManager getPurchaseProgressManager() {
        return purchaseProgressManager;
    }

    /**
     * Opens the purchase screen (the premium info screen with the products) for a purchase
     * entry point; source names the entry point.
     */
    public void openPremiumScreen(String source, long session, @Nullable String payload) {
        startActivity(new android.content.Intent(this, com.hv.galsarel.activities.PremiumInfoActivity.class)
                .putExtra("source", source));
    }

    public void startPurchase(String source, long time) {
        openPremiumScreen(source, time, null);
    }

    public void startPurchase(String source, long time, @Nullable app.billing.PurchaseCallback callback) {
        openPremiumScreen(source, time, null);
    }

    /**
     * Buys one product through the screen's billing model; a screen that sells nothing opens the
     * purchase screen instead.
     */
    public void startPurchase(String productId, @Nullable String payload, @Nullable app.billing.PurchaseCallback callback, String source) {
        BillingViewModel model = getBillingViewModel();
        if (model == null) {
            openPremiumScreen(source, System.currentTimeMillis(), payload);
            return;
        }
        model.purchase(this, productId, System.currentTimeMillis(), callback);
    }

    /**
     * Asks the store for the user's purchases again; the listener hears 0 on success or the
     * error code, with the store's message, on the main thread.
     */
    public void restorePurchases(String source, long time, @NonNull app.billing.ErrorListener listener) {
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        app.billing.RecentItem.getInstance(getApplication()).restorePurchases(
                (code, message) -> main.post(() -> listener.onError(code, message)), source, time);
    }
}
