/*
 * Restores purchases after a billing connection attempt. When connected, it queries the store and
 * hands the results to a QueryPurchasesCallback bound to this task and client. When the connection
 * fails, it still resolves a record through verifyOrQuery, removes it from premiumStore and sends
 * it for verification. The listener then gets 0 for a premium verdict (code 1) or 3 otherwise,
 * posted to the main thread.
 */
package app.billing;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;

class QueryPurchaseTask extends ConnectCallback {
    final RecentItem repository;
    final String source;
    final long timestamp;
    final ErrorListener errorListener;

    QueryPurchaseTask (RecentItem repository, String source, long timestamp, ErrorListener errorListener) {
        this.repository = repository;
        this.source = source;
        this.timestamp = timestamp;
        this.errorListener = errorListener;
    }

    @Override
    void onConnected (@NonNull BillingClient client) {
        repository.queryPurchases(client, new QueryPurchasesCallback(this, client));
    }

    @Override
    void onFailed(int errorCode, @Nullable String message, @Nullable Object details) {
        // With a null client, verifyOrQuery uses the cached record if it has purchase data, or
        // else tries to connect again. A second connection failure reaches errorListener with its
        // raw error code, on whatever thread reports it.
        repository.verifyOrQuery(null,source,timestamp,null, purchaseRecord -> {
            repository.premiumStore.remove(purchaseRecord);
            repository.verifyPurchase(purchaseRecord, result -> {
                if (errorListener != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        errorListener.onError ((result.codeValue()==1) ? 0 : 3, result.messageText());
                    });
                }
            } , source,timestamp);
        }, code -> {
            if (errorListener != null) {
                errorListener.onError(code, null);
            }
        });
    }
}
