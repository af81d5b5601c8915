package app.billing;

/**
 * The purchase in flight: who hears its outcome, and its source and timestamp.
 */
class PendingPurchase {
    final PurchaseCallback callback;
    final String source;
    final long timestamp;

    PendingPurchase(PurchaseCallback callback, String source, long timestamp) {
        this.callback = callback;
        this.source = source;
        this.timestamp = timestamp;
    }
}
