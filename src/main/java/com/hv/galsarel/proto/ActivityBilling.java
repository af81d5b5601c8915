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
}
