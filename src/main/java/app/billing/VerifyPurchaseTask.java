/*
 * Re-fetches and re-verifies the purchase for one source and timestamp once a connection attempt
 * ends, and passes the verdict to the given listener. When connected, it calls verifyOrQuery with
 * the live client. When the connection fails, it calls verifyOrQuery with no client, which uses a
 * cached record or tries connecting again. Either way the record is removed from premiumStore
 * before verification, so the verdict decides what is stored again.
 */
package app.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;

class VerifyPurchaseTask extends ConnectCallback {

    final RecentItem repository;
    final String source;
    final long timestamp;
    final ResultListener listener;

    VerifyPurchaseTask (RecentItem repository, String source, long timestamp, ResultListener listener) {
        this.repository = repository;
        this.source = source;
        this.timestamp = timestamp;
        this.listener = listener;
    }

    @Override
    void onConnected (@NonNull BillingClient client) {
        // With a live client and no list, verifyOrQuery returns the cached record if it has data
        // and otherwise queries the store. The error callback is null because a non-null client
        // never reaches it.
        repository.verifyOrQuery(client,source, timestamp, null,
                p -> {
                    repository.premiumStore.remove(p);
                    repository.verifyPurchase(p,listener,source, timestamp);
                }, null);
    }

    @Override
    void onFailed (int errorCode, @Nullable String message, @Nullable Object details) {
        repository.verifyOrQuery(null, source, timestamp, null,
                p -> {
                    repository.premiumStore.remove(p);
                    repository.verifyPurchase(p,listener,source, timestamp);
                }
                , null);
    }

}
