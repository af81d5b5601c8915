package app.billing;

/**
 * BillingViewModel wraps this to reset its loading flag before forwarding.
 */
public interface PurchaseCallback 
{
    // Canceled:
    void onCancelled(); 
    
    // Purchased with context:
    void onPurchased(PurchaseDetails details, Object context);
    
    void onDismissed();
    
    // Failed data:
    void onError(int reason, String message, Object context);
    
    // Successful result:
    void onSuccess(String productId);
}
