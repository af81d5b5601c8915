/*
 * Wraps an instance of c for an Activity and answers questions about the single product in
 * PRODUCTS: whether it is owned, which features it unlocks, and whether a purchase may start. The
 * constructor creates bp only when c.a(ctx) sets billingAvailable, then takes a snapshot of
 * ownership. onResume compares current ownership with that snapshot and then runs
 * saveUserProducts. Callbacks arriving through c.b (purchase, restore, error, initialized) become
 * calls on the optional listener fields. The static disabledPremiumProducts flag overrides
 * ownership for every instance.
 */
package com.hv.galsarel.proto.billing;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.anjlab.android.iab.v3.c;
import com.belritra.a.a_2;
import com.hv.galsarel.data.api.RadioAPI;
import com.hv.galsarel.helpers.e;
import com.hv.galsarel.proto.prefs.Prefs;

import java.util.ArrayList;
import java.util.List;

public class BillingWrapper implements c.b {

    /**
     * Static, so it applies to all instances; volatile, so a write on one thread is seen by reads
     * on another. While it is true, isProductPurchased reports false and buyProduct refuses, even
     * for owned products.
     */
    static volatile boolean disabledPremiumProducts = false;

    public static void setDisabledPremiumProducts(boolean disabled) {
        disabledPremiumProducts = disabled;
    }

    private Activity mContext;

    public static final String PRODUCT_ALARMS_SCHEDULE_NO_ADS_SLEEP_TIMER = e.c();

    /**
     * Holds one entry, and all three FEATURE_ constants map to it in checkFeature.
     */
    public static final String[] PRODUCTS = {
            PRODUCT_ALARMS_SCHEDULE_NO_ADS_SLEEP_TIMER
    };
    /**
     * Feature codes that checkFeature accepts; any other value yields false.
     */
    public static final int FEATURE_ALARMS = 3;
    public static final int FEATURE_REC_SCHEDULE = 2;
    public static final int FEATURE_NO_ADS = 1;

    /**
     * Assigned only in the constructor and only when billingAvailable is true, so otherwise it
     * stays null; methods test it before use.
     */
    @Nullable
    private c bp;
    private boolean billingAvailable = false;

    /**
     * Ownership at construction, indexed in parallel with PRODUCTS; its three slots cap PRODUCTS
     * at three entries.
     */
    private boolean[] isPurchasedOnCreate = {false, false, false};

    public BillingWrapper(@NonNull Activity ctx) {
        mContext = ctx;

        billingAvailable = c.a(ctx);
        if (billingAvailable) {
            bp = new c(ctx, e.b(), e.a(), this);
            // The snapshot is taken only when bp.d() is true. Otherwise every slot stays false,
            // and onResume reports each product owned at that time as new.
            if (bp.d()) {
                for (int i = 0; i < PRODUCTS.length; i++) {
                    isPurchasedOnCreate[i] = isProductPurchased(PRODUCTS[i]);
                }
            }
        } else {
            // These are the same two keys that saveUserProducts and onBillingInitialized set when
            // billing is available.
            a_2.a("Products", "None");
            a_2.a("Ads Visibility", true);
        }
    }

    @Nullable
    public c getBillingProcessor() {
        return bp;
    }

    public boolean isBillingAvailable() {
        return billingAvailable;
    }

    /**
     * bp.c() is skipped when no bp was ever created.
     */
    public void onDestroy() {
        if (bp != null) {
            bp.c();
        }
    }

    /**
     * Notifies mBillingListener of products owned now but not at construction. saveUserProducts
     * then notifies it again for every owned product, so one id can arrive twice in a single
     * onResume.
     */
    public void onResume() {
        if (billingAvailable && bp != null) {

            for (int i = 0; i < PRODUCTS.length; i++) {
                if (mBillingListener != null
                        && isProductPurchased(PRODUCTS[i])
                        && !isPurchasedOnCreate[i]) {
                    mBillingListener.onProductPurchase(PRODUCTS[i]);
                }
            }
        }

        saveUserProducts();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // True only when bp exists and bp.a(...) returned false; with no bp the result is always
        // false.
        return bp != null && !bp.a(requestCode, resultCode, data);
    }

    public boolean consume(String product) {
        // Returns false without touching bp when billing is unavailable.
        return billingAvailable && bp != null && bp.c(product);
    }

    public boolean buyProduct(String product) {
        // The checks short-circuit left to right, so bp.a(mContext, product) runs only when
        // premium products are enabled, bp exists and the product is not already owned.
        return !disabledPremiumProducts && billingAvailable && bp != null && !isProductPurchased(product) && bp.a(mContext, product);
    }

    public boolean isProductPurchased(String product) {
        // Example: an owned product with the flag set gives test 1 but returns false; owned
        // without the flag returns true; with no bp, bp.a is never called and the result is false.
        int test = bp != null && billingAvailable && bp.a(product) ? 1 : 0;
        if (test != 0 && disabledPremiumProducts) {
            return false;
        } else {
            return test != 0;
        }
    }

    /**
     * All three features depend on the one product, so checkFeature(1), (2) and (3) always agree,
     * while checkFeature(4) returns false.
     */
    public boolean checkFeature(int feature) {
        switch (feature) {
            case FEATURE_ALARMS:
            case FEATURE_REC_SCHEDULE:
            case FEATURE_NO_ADS:
                return isProductPurchased(PRODUCT_ALARMS_SCHEDULE_NO_ADS_SLEEP_TIMER);
            default:
                return false;
        }
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        return bp != null && bp.e();
    }

    /**
     * Null when billing is unavailable. Otherwise there is one entry per PRODUCTS item, in the
     * same order, with each bp.d(p) result added unfiltered.
     */
    @Nullable
    public List<SkuDetails> getPurchaseListingDetails() {
        if (bp != null && billingAvailable) {
            List<SkuDetails> list = new ArrayList<>();
            for (String p : PRODUCTS) {
                SkuDetails sDetails = bp.d(p);
                list.add(sDetails);
            }
            return list;
        }
        return null;
    }

    /**
     * Only ids listed in PRODUCTS are forwarded: first to the BillingListener, then to
     * OnAfterBuyProduct, each at most once. An unknown id reaches neither.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (mBillingListener != null) {
            for (String p : PRODUCTS) {
                if (p.equals(productId)) {
                    mBillingListener.onProductPurchase(p);
                    break;
                }
            }
        }
        if (mOnAfterBuyProduct != null) {
            for (String p : PRODUCTS) {
                if (p.equals(productId)) {
                    mOnAfterBuyProduct.onAfterBuyProduct(p);
                    return;
                }
            }
        }
    }

    /**
     * Re-announces every product that isProductPurchased reports, so nothing is announced while
     * disabledPremiumProducts is set.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        if (billingAvailable && mBillingListener != null && bp != null) {
            for (String p : PRODUCTS) {
                if (isProductPurchased(p)) {
                    mBillingListener.onProductPurchase(p);
                }
            }
        }
    }

    /**
     * Only codes above 1 are forwarded; for example 0 and 1 are dropped and 2 is passed on. The
     * Throwable is never passed along.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (mOnBillingError != null && errorCode > 1) {
            mOnBillingError.onBillingError(errorCode);
        }
    }

    /**
     * Does nothing until bp.d() is true. It then notifies mBillingListener once per owned product
     * and shares the comma-joined list with Prefs, RadioAPI and a_2.
     */
    private void saveUserProducts() {
        if (billingAvailable && bp != null && bp.d()) {
            String products = "";
            for (String p : PRODUCTS) {
                if (isProductPurchased(p)) {
                    if (mBillingListener != null) {
                        mBillingListener.onProductPurchase(p);
                    }
                    products += p + ",";
                }
            }
            if (products.length() > 0) {
                // Drops the trailing comma, so "a,b," becomes "a,b"; an empty string is left as it
                // is.
                products = products.substring(0, products.length() - 1);
            }

            // This copy is needed because the anonymous callbacks require an effectively final
            // local. As a result, the later switch to "None" reaches only a_2, while prefs and the
            // API receive the empty string.
            final String productsFinal = products;
            Prefs.load(mContext, new Prefs.PreferencesCallback() {
                @Override
                public void onPreferencesLoaded(Prefs prefs) {
                    prefs.save("user_products", productsFinal);
                }
            });

            RadioAPI.withAsync(mContext, new RadioAPI.OnApiInit() {
                @Override
                public void onReady(RadioAPI api) {
                    api.updateUserProduct(productsFinal);
                }
            });

            if (products.trim().length() == 0) {
                products = "None";
            }
            a_2.a("Products", products);
        }
    }

    @Override
    public void onBillingInitialized() {
        // Runs first so the stored product list is current before mOnBillingInitialized fires.
        saveUserProducts();

        if (mOnBillingInitialized != null) {
            mOnBillingInitialized.onInitialized();
        }

        // An owner gets the stored show_ads value. Everyone else gets true, including owners while
        // disabledPremiumProducts is set.
        if (isProductPurchased(PRODUCT_ALARMS_SCHEDULE_NO_ADS_SLEEP_TIMER)) {
            a_2.a("Ads Visibility", Prefs.get(mContext).load("show_ads", false));
        } else {
            a_2.a("Ads Visibility", true);
        }

    }

    // MARK: Listener
    private OnBillingInitialized mOnBillingInitialized;
    /**
     * All four listeners are optional and checked for null at each use. Events that arrive before
     * a listener is set are not replayed, except ownership, which onResume and saveUserProducts
     * report again.
     */
    private BillingListener mBillingListener;
    private OnAfterBuyProduct mOnAfterBuyProduct;
    private OnBillingError mOnBillingError;

    public BillingListener getBillingListener() {
        return mBillingListener;
    }

    public void setBillingListener(BillingListener billingListener) {
        mBillingListener = billingListener;
    }

    public OnBillingInitialized gemOnBillingInitialized() {
        return mOnBillingInitialized;
    }

    public void setOnBillingInitialized(OnBillingInitialized onBillingInitialized) {
        mOnBillingInitialized = onBillingInitialized;
    }

    public OnAfterBuyProduct getOnAfterBuyProduct() {
        return mOnAfterBuyProduct;
    }

    public void setOnAfterBuyProduct(OnAfterBuyProduct onAfterBuyProduct) {
        mOnAfterBuyProduct = onAfterBuyProduct;
    }

    public void setOnBillingError(OnBillingError onBillingError) {
        mOnBillingError = onBillingError;
    }
}
