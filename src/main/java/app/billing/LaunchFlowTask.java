/*
 * Starts the purchase screen for one in-app product once a billing connection is up. It first
 * looks up the product's details asynchronously, then launches the billing flow on the stored
 * activity. Each failure path clears the repository's pendingPurchase before it reports to the
 * callback with its own code: 1 for a failed details query, 2 for no details, 3 for a failed
 * launch, and 11 or 4 when the connection itself fails. A successful launch reports nothing here,
 * and pendingPurchase is left for RecentItem.onPurchasesUpdated to read.
 */
package app.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;

import logging2.Logger;

class LaunchFlowTask extends ConnectCallback {
    final RecentItem repository;
    final String productId;
    final Activity activity;
    final PurchaseCallback callback;

    LaunchFlowTask(RecentItem repository, String skuId, Activity activity, PurchaseCallback callback) {
        this.repository = repository;
        this.productId = skuId;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    void onConnected(@NonNull BillingClient client) {
        // The query names exactly one SKU of type INAPP, and only the first entry of the returned
        // list is used.
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId))
                .setType(BillingClient.SkuType.INAPP)
                .build();

        client.querySkuDetailsAsync(
                skuDetailsParams,
                (billingResult, productDetailsList) -> {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // A null or empty list with an OK response is reported as code 2 with no
                        // details, unlike codes 1 and 3, which pass the billing response code as
                        // details.
                        if (productDetailsList != null && productDetailsList.size() > 0) {
                            SkuDetails skuDetails = productDetailsList.get(0);

                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();

                            Logger.log("Billing.purchaseDirect: launchBillingFlow, skuParams.type=" + skuDetails.getType() + ", skuParams.id=" + skuDetails.getSku() + ", skuParams.title=" + skuDetails.getTitle());
                            // The result only says whether the screen could be started. OK leaves
                            // pendingPurchase set so that the later purchase update can still find
                            // its callback.
                            BillingResult rc = client.launchBillingFlow(activity, flowParams);
                            int flowResponseCode = rc.getResponseCode();

                            if (flowResponseCode == BillingClient.BillingResponseCode.OK) {
                                // The purchase will continue asynchronously.
                            } else {
                                repository.pendingPurchase = null;
                                callback.onError(3, null, flowResponseCode);
                            }
                        } else {
                            repository.pendingPurchase = null;
                            callback.onError(2, null, null);
                        }
                    } else {
                        repository.pendingPurchase = null;
                        callback.onError(1, null, responseCode);
                    }
                }
        );
    }

    @Override
    void onFailed(int errorCode, @Nullable String message, @Nullable Object details) {
        // Connection error codes 2 and 3 map to callback code 11, and any other code maps to 4. In
        // both cases the message is forwarded and the connection's error code is passed as
        // details.
        switch (errorCode) {
            case 2:
            case 3:
                repository.pendingPurchase = null;
                callback.onError(11, message, errorCode);
                break;
            default:
                repository.pendingPurchase = null;
                callback.onError(4, message, errorCode);
        }
    }
}
