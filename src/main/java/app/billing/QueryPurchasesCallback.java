/*
 * Receives the result of the restore query that QueryPurchaseTask starts. A successful list goes
 * to verifyOrQuery together with the live client. Each record it yields passes through
 * verifyAndNotify, which drops the record from premiumStore and re-verifies it off the main
 * thread. The listener then hears 0 for premium or 3 otherwise, on the main thread. A failed query
 * reports 2 instead.
 */
package app.billing;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

class QueryPurchasesCallback implements PurchasesListener {
    final QueryPurchaseTask task;
    final BillingClient client;

    QueryPurchasesCallback(QueryPurchaseTask task,BillingClient client) {
        this.task = task;
        this.client = client;
    }

    @Override
    public void onPurchasesUpdated(@NonNull List<Purchase> list) {
        QueryPurchaseTask queryTask = task;
        RecentItem repository = queryTask.repository;
        BillingClient billingClient = client;
        String source = queryTask.source;
        long timestamp = queryTask.timestamp;
        ErrorListener errorListener = queryTask.errorListener;
        repository.verifyOrQuery (billingClient,source,timestamp,
                list,
                new QueryCallbackAdapter (this, errorListener,source,timestamp) ,
                code -> {
                    task.repository.premiumStore.clear();
                    if (errorListener != null) {
                        errorListener.onError(code, null);
                    }
                });
    }

    @Override
    public void onError(int error) {
        ErrorListener el = task.errorListener;
        if (el != null) {
            // The store's response code is dropped here: the listener gets 2 with no message
            // whatever the failure was.
            el.onError(2, null);
        }
    }

    public static void verifyAndNotify (QueryPurchasesCallback callback, ErrorListener l,
                                         String origin, long timestamp, PurchaseRecord purchase) {
        // The record is removed first, so the cache entry is replaced only by what verifyPurchase
        // stores: the record itself for code 1, a blank record for code 2, and nothing for other
        // codes.
        callback.task.repository.premiumStore.remove(purchase);
        callback.task.repository.verifyPurchase(purchase, result -> {
            if (l != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    l.onError(result.codeValue() == 1 ? 0 : 3,
                            result.messageText());
                });
            }
        }, origin, timestamp);
    }
}
