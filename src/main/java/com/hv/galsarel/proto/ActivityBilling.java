package com.hv.galsarel.proto;

import androidx.appcompat.app.AppCompatActivity;

import billing.store.BillingPrefsStore;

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
}
