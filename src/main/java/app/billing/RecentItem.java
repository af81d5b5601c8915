/*
 * Singleton that runs in-app billing: it connects through a BillingConnector, launches purchases,
 * restores and verifies them, and keeps the outcome in a PurchaseCache. initialize must run before
 * the verify, restore, purchase and cache checks, because it supplies the request factory, the
 * verification service and the cache they use. A purchase in progress is tracked in
 * pendingPurchase, which is set when a flow starts and cleared by the path that reports its
 * outcome. verifyPurchase works on a background executor, and each caller shown posts its listener
 * call to the main thread.
 */
package app.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.log.LogHelper;

public class RecentItem implements PurchasesUpdatedListener {
    private final LogHelper.TagBuilder logTag = LogHelper.create("BillingRepository");

    /**
     * A cached pool, so each verification or purchase-request job runs on its own or a reused idle
     * thread, named "Billing Task" and set to maximum priority.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Billing Task");
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    });
    private final BillingConnector clientWrapper;
    private RequestFactory config;
    private ResultFactory verificationService;
    /**
     * Null until initialize runs. The package's tasks remove records from it before re-verifying
     * them, and verifyPurchase puts the verdict back.
     */
    PurchaseCache premiumStore;
    /**
     * Holds the callback, source and timestamp of the purchase in progress. onPurchasesUpdated
     * reads it to route the store's answer and to build the PurchaseRecord it verifies.
     */
    PendingPurchase pendingPurchase = null;
    private static volatile RecentItem instance;

    public interface VerifyCallback {
        void onVerified(PurchaseRecord result);
    }

    public interface ErrorCallback {
        void onError(int errorCode);
    }

    private RecentItem(Application application) {
        clientWrapper = new BillingConnector(application.getApplicationContext(), this);
    }

    /**
     * Gets a verdict from the verification service on an executor thread, then updates the cache.
     * Code 1 stores the given record as premium, code 2 stores a fresh blank record (no JSON, no
     * signature) as non-premium, and any other code, such as 0, leaves the cache untouched. The
     * listener is called afterwards on the same background thread.
     */
    public final void verifyPurchase(@NonNull PurchaseRecord pr, @Nullable ResultListener l, @NonNull String src, long timestamp) {
        executor.execute(() -> {
            VerificationResult result = verificationService.createResult(pr, src, timestamp);
            int r = result.codeValue();
            if (r == 1) {
                premiumStore.put(true, pr);
            } else if (r == 2) {
                premiumStore.put(false, new PurchaseRecord(src, timestamp));
            }
            if (l != null) {
                l.onResult(result);
            }
        });
    }

    @NonNull
    public static synchronized RecentItem getInstance(Application application) {
        if (instance == null) {
            synchronized (RecentItem.class) {
                RecentItem local = new RecentItem(application);
                if (instance == null) {
                    instance = local;
                }
            }
        }
        return instance;
    }

    /**
     * On OK, the list reaches the listener only while the connector reports ready; otherwise no
     * listener method is called at all. A non-OK response passes the billing response code to
     * onError.
     */
    final void queryPurchases(@NonNull BillingClient billingClient, @Nullable PurchasesListener l) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (l != null && clientWrapper.isReady()) {
                    l.onPurchasesUpdated(purchases);
                }
            } else {
                if (l != null) {
                    l.onError(responseCode);
                }
            }
        });
    }

    /**
     * Resolves a PurchaseRecord for the source and timestamp. A cached record with both JSON and
     * signature is returned at once, without contacting the store. Otherwise a blank record is
     * filled from the given purchase list or from a new query. With no client, a connection is
     * opened first, and only a connection failure reaches errorListener.
     */
    final void verifyOrQuery(@Nullable BillingClient billingClient, @NonNull final String src, final long timestamp, @Nullable List<Purchase> listPurchase, @NonNull VerifyCallback resultListener, @Nullable ErrorCallback errorListener) {
        PurchaseRecord purchaseRecord = this.premiumStore.get(src, timestamp);

        if (purchaseRecord.hasPurchaseData()) {
            resultListener.onVerified(purchaseRecord);
            return;
        }

        final PurchaseRecord pr = new PurchaseRecord(src, timestamp);

        if (billingClient != null) {
            handlePurchases(billingClient, listPurchase, resultListener, pr);
        } else {
            clientWrapper.runWithClient(new ConnectCallback() {
                @Override
                void onConnected(@NonNull BillingClient client) {
                    handlePurchases(client, listPurchase, resultListener, pr);
                }

                @Override
                void onFailed(int errorCode, @Nullable String message, @Nullable Object details) {
                    if (errorListener != null) {
                        errorListener.onError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Only the first purchase of either list is copied into the record. A query error or an empty
     * result still calls resultListener with the record left blank, so callers must check
     * hasPurchaseData. Example: for an empty list passed in, a new query runs, and if it returns
     * two purchases, only the first one's JSON and signature end up in pr.
     */
    private void handlePurchases(@NonNull BillingClient client, @Nullable List<Purchase> listPurchase, @NonNull VerifyCallback resultListener, @NonNull PurchaseRecord pr) {
        boolean hasPur = listPurchase != null && listPurchase.size() > 0;
        if (hasPur) {
            Purchase firstPurchase = listPurchase.get(0);
            if (firstPurchase != null) {
                pr.isValid = firstPurchase.getOriginalJson();
                pr.signature = firstPurchase.getSignature();
            }
            resultListener.onVerified(pr);
        } else {
            queryPurchases(client, new PurchasesListener() {
                @Override
                public void onPurchasesUpdated(@NonNull List<Purchase> purchases) {
                    Purchase firstPurchase = (purchases.size() > 0) ? purchases.get(0) : null;
                    if (firstPurchase != null) {
                        pr.isValid = firstPurchase.getOriginalJson();
                        pr.signature = firstPurchase.getSignature();
                    }
                    resultListener.onVerified(pr);
                }

                @Override
                public void onError(int error) {
                    resultListener.onVerified(pr);
                }
            });
        }
    }

    /**
     * The pending purchase is recorded before connecting so that LaunchFlowTask's failure paths
     * and onPurchasesUpdated can find and clear it. It replaces any earlier pending purchase.
     */
    public void launchPurchase(Activity activity, @NonNull String productId, @NonNull PurchaseCallback listener, String origin, long timestamp) {
        this.pendingPurchase = new PendingPurchase(listener, origin, timestamp);
        clientWrapper.runWithClient(new LaunchFlowTask(this, productId, activity, listener));
    }

    public void disconnect() {
        clientWrapper.disconnect();
    }

    public void restorePurchases(@Nullable ErrorListener errorListener, @NonNull String origin, long timestamp) {
        clientWrapper.runWithClient(new QueryPurchaseTask(this, origin, timestamp, errorListener));
    }

    /**
     * Connects right away for selection 1, or for selection 2 when the cache is empty or not premium.
     */
    public void initialize(int selection, final RequestFactory config, final ResultFactory verificationService, PurchaseCache cache) {
        this.config = config;
        this.verificationService = verificationService;
        this.premiumStore = cache;
        // Example: selection 2 with a non-empty cache whose isExpired() returns true does not
        // connect, and any selection other than 1 or 2 never connects here.
        boolean mustConnect =
                selection==1 || (selection==2 && (cache.isEmpty() || !premiumStore.isExpired()));
        if (mustConnect) {
            clientWrapper.connect(true);
        }
    }

    public void verifyPurchases(@Nullable ResultListener listener, @NonNull String origin, long timestamp) {
        // Each verification result is handed to the main thread before the optional listener sees
        // it.
        ResultListener mainThreadListener = result -> new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onResult(result);
            }
        });

        verifyOrQuery(null, origin, timestamp, null, pr -> {
            // A record without purchase data starts a new connection and query through
            // VerifyPurchaseTask only while isExpired() is false. Otherwise the record, even a
            // blank one, goes straight to verification. The error callback is null, so a
            // connection failure inside verifyOrQuery reports nothing.
            if (!pr.hasPurchaseData() && !this.premiumStore.isExpired()) {
                this.clientWrapper.runWithClient(new VerifyPurchaseTask(this, origin, timestamp, mainThreadListener));
            } else {
                this.verifyPurchase(pr, mainThreadListener, origin, timestamp);
            }
        }, null);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult resultBilling, @Nullable List<Purchase> listSku) {
        // Maps the store's answer onto the pending callback: SERVICE_DISCONNECTED gives 4,
        // ITEM_ALREADY_OWNED gives 6, USER_CANCELED calls onDismissed, and any other non-OK code
        // gives 7 with the response code. Each branch clears pendingPurchase before it reports,
        // and does nothing when no purchase is pending.
        int responseCode = resultBilling.getResponseCode();
        PurchaseCallback l = null;
        if (pendingPurchase != null) {
            l = pendingPurchase.callback;
        }
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                if (pendingPurchase != null && l != null) {
                    pendingPurchase = null;
                    l.onError(4, null, null);
                }
                break;

            case BillingClient.BillingResponseCode.OK:
                if (l != null) {
                    // Only the first purchase is verified; an OK answer with no purchases reports
                    // 5.
                    Purchase v = (listSku != null && listSku.size() > 0) ? listSku.get(0) : null;
                    if (v != null) {
                        final Purchase purchased = v;

                        PurchaseRecord pr = new PurchaseRecord(pendingPurchase.source,pendingPurchase.timestamp);
                        pr.isValid = v.getOriginalJson();
                        pr.signature = v.getSignature();
                        this.verifyPurchase(pr, result -> {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // This runs on the main thread after verification, so
                                // pendingPurchase may already be cleared, and then nothing is
                                // reported. The outcome is read from the cache rather than from
                                // the result: an empty cache gives 9, isExpired() false gives 10
                                // with the server message, and otherwise onSuccess gets the first
                                // SKU or null.
                                if (pendingPurchase != null) {
                                    if (premiumStore.isEmpty()) {
                                        pendingPurchase.callback.onError(9, null, null);
                                    } else if (!this.premiumStore.isExpired()) {
                                        pendingPurchase.callback.onError(10, result.messageText(), null);
                                    } else {
                                        String SKU = (purchased.getSkus().size() > 0) ? purchased.getSkus().get(0) : null;
                                        pendingPurchase.callback.onSuccess(SKU);
                                    }
                                    pendingPurchase = null;
                                }
                            });
                        }, pr.source, pr.timestamp);
                    } else {
                       pendingPurchase = null;
                       l.onError(5, null, null);
                    }
                }
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                if (pendingPurchase != null && l != null) {
                    pendingPurchase = null;
                    l.onDismissed();
                }
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                if (pendingPurchase != null && l != null) {
                    pendingPurchase = null;
                    l.onError(6, null, null);
                }
                break;

            default:
                if (l != null && pendingPurchase != null) {
                    pendingPurchase = null;
                    l.onError(7, null, responseCode);
                }
                break;
        }
    }

    public void getCountryCode(@NonNull ConsumeListener listener) {
        clientWrapper.runWithClient(new ConnectCallback() {
            @Override
            void onConnected(@NonNull BillingClient client) {
                // Billing 4.0.0 has no billing config call (getBillingConfigAsync came with 5.1),
                // so the config is missing: onSuccess(null), as for a missing config.
                listener.onSuccess(null);
            }
        });
    }

    /**
     * True when the cache holds any entry, premium or not, because verifyPurchase also stores
     * blank records for code 2.
     */
    public boolean hasPurchases() {
        return !premiumStore.isEmpty();
    }

    public boolean isPremium() { return premiumStore.isExpired(); }

    /**
     * Sets pendingPurchase, builds a purchase request off the main thread, and acts on it on the
     * main thread. A popup goes to onPurchased. A product id makes it call onCancelled and then
     * launch the store flow for that id. With neither, the listener gets code 8 with the request's
     * message and status.
     */
    public void purchase(Activity activity, @NonNull final PurchaseCallback listener, @NonNull String src, long timestamp) {
        Handler handler = new Handler(Looper.getMainLooper());
        pendingPurchase = new PendingPurchase(listener,src,timestamp);
        executor.execute(() -> {
            PurchaseRequest result = config.createRequest(src, timestamp);
            if (result.popup != null) {
                handler.post(() -> {
                    // If the activity is finishing, the popup is dropped and pendingPurchase stays
                    // set.
                    if (!activity.isFinishing()) {
                        listener.onPurchased (new PurchaseDetails (result), result.popup);
                    }
                });
            } else if (result.productId != null) {
                handler.post(() -> {
                    listener.onCancelled();
                    if (!activity.isFinishing()) {
                        // launchPurchase sets pendingPurchase again, with the same listener,
                        // source and timestamp.
                        launchPurchase (activity, result.productId, listener, src,timestamp);
                    } else {
                        pendingPurchase = null;
                    }
                });
            } else {
                handler.post(() -> {
                    pendingPurchase = null;
                    listener.onError(8, result.errorMessage, result.status);
                });
            }
        });
    }
}
