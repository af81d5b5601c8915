/*
 * Relays results of a purchase started from PersonalizationOrPremiumFragment to the host activity,
 * which the popup and error handlers cast to ActivityBilling. A PopupWindowConfig coupon shows a
 * popup tagged settings and any other coupon type is ignored, errors go to handlePurchaseError
 * unchanged, success finishes the activity, and cancel or dismiss do nothing.
 */
package settings;

import android.app.Activity;

import app.ads.PopupWindowConfig;
import app.billing.PurchaseCallback;
import app.billing.PurchaseDetails;

import com.hv.galsarel.proto.ActivityBilling;

class BillingCallback implements PurchaseCallback {

    final PersonalizationOrPremiumFragment fragment;
    final Activity activity;

    BillingCallback(PersonalizationOrPremiumFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onPurchased(PurchaseDetails purchaseDetails, Object purchaseCoupon) {
        if (purchaseCoupon instanceof PopupWindowConfig) {
            ((ActivityBilling) activity).showPopup(
                    (PopupWindowConfig) purchaseCoupon,
                    "settings"
            );
        }
    }

    @Override
    public void onError(int i, String s, Object o) {
        ((ActivityBilling) activity).handlePurchaseError(i, s, o);
    }

    @Override
    public void onCancelled() {
        // NO-OP
    }

    @Override
    public void onSuccess(String data) {
        activity.finish();
    }

    @Override
    public void onDismissed() {

    }
}
