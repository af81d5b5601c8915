/*
 * Adapts RecentItem's VerifyCallback to QueryPurchasesCallback.verifyAndNotify. It carries the
 * owner, listener, source and timestamp captured when the purchase query succeeded, so each record
 * that verifyOrQuery yields is verified and reported with them.
 */
package app.billing;

public final class QueryCallbackAdapter implements RecentItem.VerifyCallback {
    public final QueryPurchasesCallback owner;
    public final ErrorListener callback;
    public final String source;
    public final long timestamp;

    public QueryCallbackAdapter(QueryPurchasesCallback owner, ErrorListener callback, String source, long timestamp) {
        this.owner = owner;
        this.callback = callback;
        this.source = source;
        this.timestamp = timestamp;
    }

    @Override
    public final void onVerified(PurchaseRecord purchase) {
        QueryPurchasesCallback.verifyAndNotify(this.owner, this.callback, this.source, this.timestamp, purchase);
    }
}
