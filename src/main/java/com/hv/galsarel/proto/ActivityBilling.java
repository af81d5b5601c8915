package com.hv.galsarel.proto;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import ads.PlayerManager;
import com.hv.galsarel.activities.PremiumInfoActivity;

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

    private final PurchaseProgressManager purchaseProgressManager = new PurchaseProgressManager();

    /**
     * The purchase flow's progress for this screen's fragments.
     */
    @NonNull
    public PurchaseProgressManager getPurchaseProgressManager() {
        return purchaseProgressManager;
    }

    /**
     * The billing view model of this activity, created on first use (billing mode 2: it connects
     * when no verified purchase is recorded), with the store's request and verification over the
     * app's API and the premium state in BillingPrefsStore.
     */
    @NonNull
    public BillingViewModel getBillingManager() {
        if (billingViewModel == null) {
            billingViewModel = new ViewModelProvider(this, new BillingViewModelFactory(getApplication(), 2,
                    new StoreRequestFactory(this), new StoreResultFactory(this), new BillingPrefsStore(this)))
                    .get(BillingViewModel.class);
        }
        return billingViewModel;
    }

    /**
     * Opens the purchase screen (the premium info screen with the products) for a purchase
     * entry point; source names the entry point.
     */
    public void openPremiumScreen(String source, long session, @Nullable String payload) {
        startActivity(new Intent(this, PremiumInfoActivity.class)
                .putExtra("source", source));
    }

    public void showPremium(@NonNull String source, long time) {
        openPremiumScreen(source, time, null);
    }

    public void openPurchase(@NonNull String source) {
        openPremiumScreen(source, System.currentTimeMillis(), null);
    }

    public void startPurchase(String source, long time) {
        openPremiumScreen(source, time, null);
    }

    public void startPurchase(String source, long time, @Nullable PurchaseCallback callback) {
        openPremiumScreen(source, time, null);
    }

    public void startPurchase(@Nullable PurchaseCallback callback, @NonNull String source, long time) {
        startPurchase(source, time, callback);
    }

    /**
     * Buys one product straight through the billing client; the started fragments show their
     * loading state until the purchase ends.
     */
    public void startPurchase(String productId, @Nullable String payload, @Nullable PurchaseCallback callback, String source) {
        purchaseProgressManager.start();
        getBillingManager().purchaseWithPopup(this, productId, new ProgressCallback(callback), source);
    }

    /**
     * Ends the progress state on every outcome but a cancel, then passes the outcome on.
     */
    private class ProgressCallback implements PurchaseCallback {
        @Nullable
        private final PurchaseCallback callback;

        ProgressCallback(@Nullable PurchaseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCancelled() {
            if (callback != null) {
                callback.onCancelled();
            }
        }

        @Override
        public void onPurchased(PurchaseDetails details, Object context) {
            purchaseProgressManager.stop();
            purchaseProgressManager.itemLoaded(details, context instanceof PopupWindowConfig ? (PopupWindowConfig) context : null);
            if (callback != null) {
                callback.onPurchased(details, context);
            }
        }

        @Override
        public void onDismissed() {
            purchaseProgressManager.stop();
            if (callback != null) {
                callback.onDismissed();
            }
        }

        @Override
        public void onError(int reason, String message, Object context) {
            purchaseProgressManager.stop();
            if (callback != null) {
                callback.onError(reason, message, context);
            }
        }

        @Override
        public void onSuccess(String productId) {
            purchaseProgressManager.stop();
            if (callback != null) {
                callback.onSuccess(productId);
            }
        }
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

    /**
     * The remove-ads product is offered while the user has not bought the ad-free state.
     */
    public boolean isNoAdsAvailable() {
        return !isAdFree();
    }

    /**
     * The store can sell here: the Play Store, whose billing service the billing client binds
     * to, is installed.
     */
    public boolean isBillingAvailable() {
        try {
            getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the store for the user's purchases again; the premium state follows the answer.
     */
    public void refreshPurchases() {
        getBillingManager().refreshPurchases("refresh", System.currentTimeMillis());
    }

    /**
     * Shows a popup that came with a purchase (a coupon) as a dialog.
     */
    public void showPopup(@NonNull PopupWindowConfig config, String source) {
        com.hv.galsarel.activities.PopupWindowDialog.startWithConfig(this, config);
    }

    /**
     * A failed purchase: the store's message, when there is one, is shown.
     */
    public void handlePurchaseError(int reason, @Nullable String message, @Nullable Object context) {
        if (message != null) {
            app.cover.ToastUtils.showToast(this, message, false);
        }
    }

    /**
     * Whether the screen asks for a light navigation bar; screens that do override this.
     */
    public boolean isLightNavigationBar() {
        return false;
    }
}
